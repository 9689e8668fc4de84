package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

import java.util.List;

/**
 * Simple interface to notify listeners when the selected IDs change
 */
@FunctionalInterface
public interface TableSelectionListener {
	/**
	 * Called when the selection changes
	 * 
	 * @param selectedIds The Ids of the currently selected
	 */
	public void handleSelectionChanged(List<String> selectedIds);
}
