/*
 * Callback reporting that a named column was resized to a new width.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

public interface TableColumnResizedListener {
	public void resizeColumn(String columnName, int width);
}
