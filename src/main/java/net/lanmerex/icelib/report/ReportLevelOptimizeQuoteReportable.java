/*
 * Declares the report-level constants for quote-reportable types that also take part in
 * report-level optimization. Interface fields are implicitly public static final, so implementors
 * can read these values but cannot assign them.
 */
package net.lanmerex.icelib.report;

import net.dalmedex.icecore.basemodule.reporting.ReportLevelOptimize;

public interface ReportLevelOptimizeQuoteReportable extends QuoteReportable, ReportLevelOptimize {
    
    // Bellow are the variables for quote report levels.
    boolean allowToAddExtraValues = true;

    boolean allowToAddAllAttributeValues = true;

    boolean checkIndicatorWhenAddingToTree = true;

    boolean populateJustSKU = true;

    String levelAttribute = "";

    /**
     * The empty arrays declare no required attributes, required methods or comparison methods at
     * this level.
     */
    String[] requiredAttributes = new String[] {};

    String[] requiredAttributeValues = new String[] {};

    String[] requiredMethods = new String[] {};

    String[] requiredMethodValues = new String[] {};

    String[] compareMethods = new String[] {};

    String[] compareMethodsValues = new String[] {};

}
