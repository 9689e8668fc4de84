/*
 * Lets callers set a snap set's wall side and read its generic i-lines.
 */
package net.dalmedex.industry.walls.sheetgoods;

import java.util.List;

public interface GenericSnapSet {
    void setWallSide(int walLSide);

    List<GenericILine> getGenericILines();
}
