/*
 * Report-level lookup taking a TypeableEntity; DefaultReportLevelGetter forwards it to its
 * IceEntity overload.
 */
package net.lanmerex.icelib.report;

import net.lanmerex.icelib.main.TypeableEntity;

public interface ReportLevelGetter {
    
    int getReportLevel(TypeableEntity checking);
    
}
