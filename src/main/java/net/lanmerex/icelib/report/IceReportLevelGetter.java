/*
 * Report-level lookup for an IceEntity; DefaultReportLevelGetter implements it alongside
 * ReportLevelGetter.
 */
package net.lanmerex.icelib.report;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface IceReportLevelGetter {
    
    int getReportLevel(IceEntity checking);
    
}
