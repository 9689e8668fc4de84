/*
 * Callback told which view state the user picked to switch to.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableViewState;

public interface ReportTableViewStateChangeListener {
	public void switchToState(ReportTableViewState state);
}
