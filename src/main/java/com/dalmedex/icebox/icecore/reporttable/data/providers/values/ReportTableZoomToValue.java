/*
 * Table value whose stored object is location data to zoom to; the getter returns null when the
 * value is null.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.values;

import com.dalmedex.icebox.icecore.reporttable.data.providers.LocationData;

public class ReportTableZoomToValue extends ReportTableValue {
    public ReportTableZoomToValue(Object value) {
        super(value);
    }

    public LocationData getLocationData() {
        Object value = this.getValue();
        if (value != null) {
            // Any non-null value that is not LocationData throws ClassCastException here.
            return (LocationData) value;
        }
        return null;
    }
}
