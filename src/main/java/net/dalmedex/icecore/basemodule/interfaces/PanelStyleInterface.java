/*
 * A panel style snapshot: a segment that also gives its style height and a cloned panel sub-line.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

public interface PanelStyleInterface extends Segment {
	public float getStyleHeight();
	public PanelSubILineInterface getClonedPanelSubILine();
}
