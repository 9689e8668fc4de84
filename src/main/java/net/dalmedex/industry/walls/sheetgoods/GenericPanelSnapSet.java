/*
 * Exposes a snap set's generic panels, sets its wall side, and merges snap sets.
 */
package net.dalmedex.industry.walls.sheetgoods;

import java.util.List;

import net.lanmerex.icelib.generic.GenericPanel;

public interface GenericPanelSnapSet {
    List<GenericPanel> getGenericPanels();

    void setWallSide(int wallside);

    void mergeSnapSets();

}
