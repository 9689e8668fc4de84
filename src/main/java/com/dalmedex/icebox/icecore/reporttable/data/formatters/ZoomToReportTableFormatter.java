package com.dalmedex.icebox.icecore.reporttable.data.formatters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.LocationData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableZoomToValue;

import java.util.List;

/**
 * Passes a LocationData through as a zoom-to value shown as a location. Any other object, or null,
 * gives a zoom-to value with a null point. Constructor arguments are ignored.
 */
public class ZoomToReportTableFormatter extends ReportTableBaseValueFormatter {
	
	public ZoomToReportTableFormatter(List<String> formatterArguments) {

	}
	
	public ReportTableValue format(ReportTableValue valueToFormat) {
		LocationData point = null;

		Object locationObj = valueToFormat.getValue();
		if (locationObj != null && (locationObj instanceof LocationData)) {
			point = (LocationData)locationObj;
		}


		return new ReportTableZoomToValue(point);
	}

	public ReportTableFormatType getFormatType() {
		return ReportTableFormatType.LOCATION;
	}
}
