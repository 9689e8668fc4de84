/*
 * Empty abstract base for item sources.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

public abstract class BaseReportTableItemSource implements ReportTableItemSource {

}
