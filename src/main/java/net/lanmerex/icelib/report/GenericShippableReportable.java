package net.lanmerex.icelib.report;

import net.lanmerex.icelib.main.OptionObject;

/**
 * For Shippables Report
 *
 */
public interface GenericShippableReportable extends Reportable {
	/**
	 * Report settings are public static fields that each reportable interface declares under the
	 * same names.
	 */
	public static final boolean allowToAddExtraValues=true;
	public static final boolean allowToAddAllAttributeValues=true;
	public static final boolean checkIndicatorWhenAddingToTree=true;
    public static final String[] requiredAttributes = new String[] {"ShippableReportLevel"};
    /**
     * One entry for each entry in requiredAttributes, so both arrays must keep the same length.
     */
    public static final String[] requiredAttributeValues = new String[]{null};
    /**
     * DefaultReportLevelGetter reads this attribute on each entity, or on its option, to get its
     * report level.
     */
    public static final String levelAttribute="ShippableReportLevel";
    public static final String[] requiredMethods = new String[]{};
    public static final String[] requiredMethodValues = new String[]{};
    public static final Class childInterface=ShippablesReportComparable.class;
    public static final boolean populateJustSKU=false;// This is for checking for majority, for table id / catchall sku output, so it does nothing here.
    /**
     * This is used to see if the component is actually shippable or not (if the current object is not, children might be.)
     * @return true if so.
     */
    public boolean isShippable();
    /**
     * This is used to see what option it is that returns true or otherwise.
     * @return the option to check.  Return null to use root.
     */
    public OptionObject getCurrentOption();
}
