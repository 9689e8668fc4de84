package com.dalmedex.icebox.icecore.reporttable.configuration;

import javax.swing.SortOrder;

/**
 * One sort key of a report table: the column sorted by and the direction.
 */
public class ReportTableColumnSortConfiguration {
    private final String columnId;
    private final SortOrder order;

    public ReportTableColumnSortConfiguration(String columnId, SortOrder order) {
        this.columnId = columnId;
        this.order = order;
    }

    public String getColumnId() {
        return columnId;
    }

    public SortOrder getOrder() {
        return order;
    }
}
