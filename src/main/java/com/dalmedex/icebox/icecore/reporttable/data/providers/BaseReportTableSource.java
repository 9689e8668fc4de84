/*
 * Empty abstract base for report table sources.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

public abstract class BaseReportTableSource implements ReportTableSource {

}
