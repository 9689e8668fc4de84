package net.lanmerex.icelib.report;

/**
 * For Generating Quotes
 *
 */
public interface QuoteReportable extends Reportable {
    /**
     * Sub-interfaces redeclare these fields to change them. An empty levelAttribute makes the
     * default level getter put every entity at level 1.
     */
    public static final boolean allowToAddExtraValues=true;
	public static final boolean allowToAddAllAttributeValues=true;
	public static final boolean checkIndicatorWhenAddingToTree=false;
	/**
	 * True only here; the ignore-SKU and indicator quote interfaces set it to false.
	 */
	public static final boolean populateJustSKU=true;
    public static final String levelAttribute="";
	public static final String[] requiredAttributes = new String[]{};
    public static final String[] requiredAttributeValues = new String[]{};
    public static final String[] requiredMethods = new String[]{};
    public static final String[] requiredMethodValues = new String[]{};
    public static final String[] compareMethods = new String[]{};
    public static final String[] compareMethodsValues = new String[]{};

	
	
	
	/**
	 * This is used because not all QuoteObject classes have an extra select popup, so there is no way to regulate some through the interface.
	 * @param sku
	 * @return true when a part that has the sku should be added
	 */
	boolean isQuoteable(String sku);
	
}
