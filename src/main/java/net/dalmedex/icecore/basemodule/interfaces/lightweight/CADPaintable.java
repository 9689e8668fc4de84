/*
 * Extends Paintable with a hook for reacting to CAD selection.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

public interface CADPaintable extends Paintable{
	public void handleCadSelection();
}
