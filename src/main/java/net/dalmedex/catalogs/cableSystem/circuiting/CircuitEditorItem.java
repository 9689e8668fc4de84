/*
 * Defines one table's worth of wiring: its lines, revalidation after edits, and device
 * highlighting.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

import java.awt.Color;

public interface CircuitEditorItem {
	WiringConfiguration getWiringConfiguration();
	void reValidate();
	void highLightDevices(Color c);
	boolean isHighlighted();
}
