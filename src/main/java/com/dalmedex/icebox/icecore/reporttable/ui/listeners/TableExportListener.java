/*
 * Callback asking for the table to be exported according to one definition.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableExportDefinition;

public interface TableExportListener {
	public void export(ReportTableExportDefinition export);
}
