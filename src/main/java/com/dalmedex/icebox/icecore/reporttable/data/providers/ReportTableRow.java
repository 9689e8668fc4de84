/*
 * Holds one table row: the column values keyed by column id, plus the item id and details source,
 * which are set separately.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.HashMap;

public class ReportTableRow {

    /**
     * Keyed by column id. Adding the same id again replaces the earlier value.
     */
    private final HashMap<String, ReportTableValue> rowData = new HashMap<>();

    private String id;

    private ReportTableSource details;

    public void add(String fieldId, ReportTableValue value) {
        this.rowData.put(fieldId, value);
    }

    /**
     * Returns null for a column that has no stored value. The formatted provider relies on this to
     * skip such columns.
     */
    public ReportTableValue getValue(String fieldId) {
        return this.rowData.get(fieldId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ReportTableSource getDetails() {
        return details;
    }

    public void setDetails(ReportTableSource details) {
        this.details = details;
    }

    @Override
    public String toString() {
        if (this.rowData != null) {
            return this.rowData.toString();
        }
        return super.toString();
    }

}
