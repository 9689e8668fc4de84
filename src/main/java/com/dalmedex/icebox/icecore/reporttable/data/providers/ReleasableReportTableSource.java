/*
 * Report table source that must be released when it is no longer used.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

public interface ReleasableReportTableSource extends ReportTableSource {

    public void release();

}
