/*
 * Adapts one solution report into a table row, answering field requests by name with the report's
 * id, name, status or last compile time.
 */
package net.lanmerex.icelib.report.viewers.running;

import com.dalmedex.icebox.icecore.reporttable.data.providers.BaseReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSource;

import java.util.Objects;

import net.lanmerex.icelib.report.Report;

public class RunningReportItem extends BaseReportTableItemSource {
	
	public static final String REPORT_ID_FIELD_NAME = "Id";
	public static final String REPORT_NAME_FIELD_NAME = "Name";
	public static final String REPORT_STATUS_FIELD_NAME = "Status";
	public static final String REPORT_LAST_COMPILE_TIME_FIELD_NAME = "Last Compile Time";
	
	/**
	 * The id comes from the key of the solution's report map, not from the report itself.
	 */
	private final int reportId;
	private final Report report;
	
	public RunningReportItem(int reportId, Report report) {
		Objects.nonNull(report);
		
		this.reportId = reportId;
		this.report = report;
	}
	
	@Override
	public String getItemId() {
		return String.valueOf(report);
	}

	@Override
	public Object getFieldData(String fieldName) {
		
		// Field names are matched exactly and case-sensitively. The id is returned boxed as an
		// Integer, and unknown names fall through to null.
		if (REPORT_ID_FIELD_NAME.equals(fieldName)) {
			return reportId;
		} else if (REPORT_NAME_FIELD_NAME.equals(fieldName)) {
			return report.getName();
		} else if (REPORT_STATUS_FIELD_NAME.equals(fieldName)) {
			// A suspended report shows "Suspended"; any other report shows "Active".
			return (report.isSuspended()) ? "Suspended" : "Active";
		} else if (REPORT_LAST_COMPILE_TIME_FIELD_NAME.equals(fieldName)) {
			return report.getLastCompileTimeMs();
		} else {
			return null;
		}
	}

	@Override
	public ReportTableSource getDetails() {
		return null;
	}
}
