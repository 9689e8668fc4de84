/*
 * Empty abstract base for sources that also have a release step.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

public abstract class BaseReleasableReportTableSource implements ReleasableReportTableSource {

}
