/*
 * Supplies a trigger's debug painter, together with the color and visibility used to draw it.
 */
package net.dalmedex.icecore.basemodule.triggersystem.utils;

import java.awt.Color;

public interface TriggerFormatter {
	public TriggerDebugPainter getTriggerDebugPainter();

	public Color getColor();
	
	public boolean isVisible();
}
