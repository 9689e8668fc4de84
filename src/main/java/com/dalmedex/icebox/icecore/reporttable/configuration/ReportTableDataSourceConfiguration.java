package com.dalmedex.icebox.icecore.reporttable.configuration;

/**
 * A class that represents the configuration of a data source within a report table based on author design and initial settings.
 */
public class ReportTableDataSourceConfiguration {
    /**
     * Immutable pair of source type and report id. createCopy rebuilds it from exactly these two
     * getters.
     */
    private final ReportTableDataSourceType dataSourceType;
    private final int reportId;

    public ReportTableDataSourceConfiguration(ReportTableDataSourceType dataSourceType, int reportId) {
        this.dataSourceType = dataSourceType;
        this.reportId = reportId;
    }

    public ReportTableDataSourceType getDataSourceType() {
        return this.dataSourceType;
    }

    public int getReportId() {
        return this.reportId;
    }
}
