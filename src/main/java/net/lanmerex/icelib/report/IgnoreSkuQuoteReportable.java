/*
 * Quote reportable whose constants hide QuoteReportable's fields of the same names; the only value
 * that differs is populateJustSKU, which is false here instead of true.
 */
package net.lanmerex.icelib.report;

/**
 * For Generating Quotes
 *
 */
public interface IgnoreSkuQuoteReportable extends QuoteReportable {
    public static final boolean allowToAddExtraValues=true;
    public static final boolean allowToAddAllAttributeValues=true;
    public static final boolean checkIndicatorWhenAddingToTree=false;
    public static final boolean populateJustSKU=false;
    /**
     * Empty, so DefaultReportLevelGetter, which reads this field by reflection, skips the
     * attribute lookup and gives every entity level 1.
     */
    public static final String levelAttribute="";
    public static final String[] requiredAttributes = new String[]{};
    public static final String[] requiredAttributeValues = new String[]{};
    public static final String[] requiredMethods = new String[]{};
    public static final String[] requiredMethodValues = new String[]{};
    public static final String[] compareMethods = new String[]{};
    public static final String[] compareMethodsValues = new String[]{};
}
