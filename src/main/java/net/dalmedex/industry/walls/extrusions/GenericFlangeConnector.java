/*
 * Declares a connector that applies a flange type string to a vector of panels.
 */
package net.dalmedex.industry.walls.extrusions;

import java.util.Vector;

import net.lanmerex.icelib.generic.GenericPanel;

public interface GenericFlangeConnector
{
    public void setFlangeTypeForPanels(Vector<GenericPanel> panels, String type);
}
