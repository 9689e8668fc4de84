/*
 * Collects summary values in a map keyed by id; adding a value under an id that is already present
 * replaces the earlier value.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.HashMap;

public class ReportTableSummary {
    private HashMap<String, ReportTableValue> values = new HashMap<>();

    public void addValue(String id, ReportTableValue summaryValue) {
        values.put(id, summaryValue);
    }

    /**
     * Returns the live map rather than a copy, so changes a caller makes to it alter this summary.
     */
    public HashMap<String, ReportTableValue> getValues() {
        return values;
    }
}
