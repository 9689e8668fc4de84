/*
 * Quote bucket for material entities, created by GenericQuoteFirstLevelBucket. It answers false to
 * addChildrenToReport for every child and reports at level 3, the same level as the generic
 * second-level bucket.
 */
package net.lanmerex.icelib.report.generalquote.generic;

import java.text.DecimalFormat;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteMaterialBucket;

public class GenericQuoteMaterialBucket extends GeneralQuoteMaterialBucket {
    private static DecimalFormat format = new DecimalFormat("#.00");
    
    public GenericQuoteMaterialBucket() {
        super();
    }
    
    public GenericQuoteMaterialBucket(ReportNode parent, Reportable reportable) {
        super(parent, reportable);        
    }
    
    @Override
    public boolean addChildrenToReport(EntityObject child) {
        return false;
    }
    
    @Override
    public int getReportLevel() {
        return 3;
    }
    
}
