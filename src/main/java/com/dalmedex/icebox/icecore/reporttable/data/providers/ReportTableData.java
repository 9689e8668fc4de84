package com.dalmedex.icebox.icecore.reporttable.data.providers;

import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;

import java.util.List;
import java.util.Map;

/**
 * Result of one load. Lists and maps are stored as given, not copied.
 */
public class ReportTableData {

    private final List<ReportTableRow> rowData;

    private final ReportTableSummary summaryData;

    /**
     * From BaseReportTableDataProvider, keyed by column layout id.
     */
    private final Map<String, ReportTableValueFormatter> columnFormatters;

    /**
     * From BaseReportTableDataProvider, keyed by interaction configuration id.
     */
    private final Map<String, ReportTableInteraction> interactions;

    /**
     * Initializes report table data construct with layout and configuration data.
     *
     * @param rowData Row entries in table
     * @param summaryData Summary entry. Can be null if summary is disabled
     * @param columnFormatters {@link ReportTableValueFormatter}s that will be used for report table columns
     * @param interactions {@link ReportTableInteraction}s that will be used for report table columns
     */
    public ReportTableData(List<ReportTableRow> rowData, ReportTableSummary summaryData, Map<String, ReportTableValueFormatter> columnFormatters, Map<String, ReportTableInteraction> interactions) {
        super();
        this.rowData = rowData;
        this.summaryData = summaryData;
        this.columnFormatters = columnFormatters;
        this.interactions = interactions;
    }

    public List<ReportTableRow> getRowData() {
        return rowData;
    }

    public ReportTableSummary getSummary() {
        return summaryData;
    }

    public Map<String, ReportTableValueFormatter> getColumnFormatters() {
        return columnFormatters;
    }

    public Map<String, ReportTableInteraction> getInteractions() {
        return interactions;
    }

}
