package net.lanmerex.icelib.report;

/**
 * Interface used for report support to determine if an object is included into
 * a report or not.  If not then it will internally return the reason why.  Note that
 * this class can have extra information on what is output for attributes -  extra measurements
 * to help with processing.
 * <br>
 * This acts as an extension of autodetecting visible items that are not excluded partials
 * (like doors where the glass is not reported on and the doors frame is.)
 */
public interface IndicatorQuoteReportable extends QuoteReportable {
    /**
     * Same values as QuoteReportable except checkIndicatorWhenAddingToTree, which is true, and
     * populateJustSKU, which is false. Lookups by name on this interface find these fields before
     * the inherited ones.
     */
    public static final boolean allowToAddExtraValues=true;
    public static final boolean allowToAddAllAttributeValues=true;
    public static final boolean checkIndicatorWhenAddingToTree=true;
    public static final boolean populateJustSKU=false;
    /**
     * Empty, so the default level getter puts every entity at level 1.
     */
    public static final String levelAttribute="";
    public static final String[] requiredAttributes = new String[]{};
    public static final String[] requiredAttributeValues = new String[]{};
    public static final String[] requiredMethods = new String[]{};
    public static final String[] requiredMethodValues = new String[]{};
    public static final String[] compareMethods = new String[]{};
    public static final String[] compareMethodsValues = new String[]{};


}
