/*
 * Base table cell holding one arbitrary object that getValue returns unchanged; subclasses
 * interpret it.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.values;

public class ReportTableValue {
    private Object value;
    public ReportTableValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}
