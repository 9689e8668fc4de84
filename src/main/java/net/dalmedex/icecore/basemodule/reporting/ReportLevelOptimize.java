package net.dalmedex.icecore.basemodule.reporting;

/*  Marker interface for report levels.
 */

public interface ReportLevelOptimize {

}
