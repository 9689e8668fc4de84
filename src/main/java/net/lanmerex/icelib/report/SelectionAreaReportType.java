/*
 * Report type for the area assignment report. The three-argument ReportType constructor gives it
 * the short string UNKNOWN_ followed by its id, uses the title as the button title, and records id
 * 133 in the static registry each time one is built.
 */
package net.lanmerex.icelib.report;

import com.dalmedex.icebox.icecore.areatool.reports.SelectionAreaReport;

public class SelectionAreaReportType extends ReportType {

    @SuppressWarnings("unchecked")
    public SelectionAreaReportType() {
        super(ReportTypeConstants.SELECTION_AREA_REPORT_ID, ReportTypeConstants.SELECTION_AREA_REPORT_TITLE, SelectionAreaReport.class);
    }

}
