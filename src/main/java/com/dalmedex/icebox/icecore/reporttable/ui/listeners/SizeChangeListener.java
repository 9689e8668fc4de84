/*
 * Callback receiving the new width and height after a size change.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

@FunctionalInterface
public interface SizeChangeListener {
	public void handleChange(int widthMonitor, int heightMonitor);
}
