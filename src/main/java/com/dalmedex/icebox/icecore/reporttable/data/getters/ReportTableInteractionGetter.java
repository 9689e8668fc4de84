/*
 * Fills every row's cell with the same interaction ID, given as the first parameter; neither the
 * item source nor the row is read, and no other cells are needed.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class ReportTableInteractionGetter implements ReportTableColumnValueGetter {
	private String interactionID;
	
	@Override
	public Collection<String> getColumnDependencies() {
		return null;
	}
	
	@Override
	public ReportTableValue getValue(ReportTableItemSource reportItemSource, ReportTableRow row) {
		Object obj = interactionID;
		return new ReportTableValue(obj);
	}

	@Override
	public void loadParameters(Properties properties, List<String> parameters) {
		// Extra parameters are ignored; an empty list throws on get(0).
		interactionID = parameters.get(0);
	}
}
