/*
 * Pairs one column's layout with an on/off flag for its filter. The layout is fixed when the
 * object is built, while the flag can be toggled later; the constructor sets the flag through
 * setEnabled.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.models;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;

public class ReportTableFilterSetting {
	private final ReportTableColumnLayout columnLayout;
	private boolean isEnabled;

	public ReportTableFilterSetting(ReportTableColumnLayout columnLayout, boolean isEnabled) {
		this.columnLayout = columnLayout;
		setEnabled(isEnabled);
	}

	public ReportTableColumnLayout getColumnLayout() {
		return columnLayout;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
