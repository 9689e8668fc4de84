/*
 * Callback reporting that a named column moved to a new position.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

@FunctionalInterface
public interface TableColumnMovedListener {
	public void moveColumn(String columnName, int newPosition);
}
