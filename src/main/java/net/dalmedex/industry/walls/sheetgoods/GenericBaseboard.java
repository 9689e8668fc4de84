/*
 * Lets callers assign a baseboard's wall side through a single setter.
 */
package net.dalmedex.industry.walls.sheetgoods;

public interface GenericBaseboard {
    void setWallSide(int wallSide);
}
