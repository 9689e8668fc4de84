/*
 * Generic quote type that reports one manufacturer through the general quote framework. It names
 * its stylesheet and logo, and hands each first-level entity to a GenericQuoteFirstLevelBucket,
 * which decides how the items below it are grouped.
 */
package net.lanmerex.icelib.report.generalquote.generic;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteReportNode;

public class GenericQuote extends GeneralQuote {
    /**
     * Set only by the three-argument constructor; otherwise it stays null, and
     * getQuoteManufacturer returns null.
     */
    private String manufacturerName;
        
    public GenericQuote() {
        
    }
    
    public GenericQuote(String catalogName, String manufacturerName,
            Solution solution) {
        super(catalogName, solution);
        this.manufacturerName = manufacturerName;
    }
    
    public GenericQuote(String catalogName, Solution solution) {
        super(catalogName, solution);
    }
    
    @Override
    public String getQuoteManufacturer() {
        return manufacturerName;
    }
    
    @Override
    public String getReportXSLFileName() {
        return "GenericQuote.xsl";
    }
    
    @Override
    public String getLogoName() {
        // The logo file is the manufacturer name plus .jpg, so Oak gives Oak.jpg.
        return manufacturerName + ".jpg";
    }
    
    @Override
    public ReportNode getFirstLevelBucket(GeneralQuoteReportNode parent,
            EntityObject entity) {
        return new GenericQuoteFirstLevelBucket(parent, entity);
    }
}
