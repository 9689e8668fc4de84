/*
 * Callback contract for asking that one column's filter setting be edited.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableFilterSetting;

@FunctionalInterface
public interface EditFilterListener {
	public void editFilter(ReportTableFilterSetting filter);
}
