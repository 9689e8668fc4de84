/*
 * Empty abstract base that adds nothing to the interaction interface it implements.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

public abstract class BaseReportTableInteraction implements ReportTableInteraction {


}
