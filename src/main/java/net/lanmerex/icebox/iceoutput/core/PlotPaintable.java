/*
 * Lets an object hand over the output nodes it wants drawn on a plot.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.util.List;

public interface PlotPaintable {
	public List<IceOutputNode> getPlotOutputNodes();
}
