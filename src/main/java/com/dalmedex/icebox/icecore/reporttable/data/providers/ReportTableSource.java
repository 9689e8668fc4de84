/*
 * Supplies a report table with its settings, its list of field nodes, and an interaction chosen by
 * folder tree path.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;

import java.util.List;

import net.lanmerex.icelib.report.ReportSettings;

public interface ReportTableSource {

    ReportSettings getSettings();

    List<ReportTableItemSource> getFieldNodes();

    ReportTableInteraction getInteraction(String folderTreePath);

}
