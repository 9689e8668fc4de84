/*
 * Declares constants that set how entities join the fabric cutting list. There are no required
 * attributes or values and no level attribute. The one required method, isManufacturerReportable,
 * is paired by index with the value "true". Flags allow extra and all attribute values, skip the
 * indicator check when adding to the tree, and populate just the SKU.
 */
package net.lanmerex.icelib.report.CuttingListFabric;

import net.lanmerex.icelib.report.Reportable;

public interface CuttingListFabricReportable extends Reportable
{
	public static final boolean allowToAddExtraValues = true;
	public static final boolean allowToAddAllAttributeValues = true;
	public static final boolean checkIndicatorWhenAddingToTree = false;
	public static final boolean populateJustSKU = true;
	public static final String[] requiredAttributes = new String[0];
	public static final String[] requiredAttributeValues = new String[0];
	public static final String levelAttribute = "";
	public static final String[] requiredMethods = new String[] {"isManufacturerReportable"};
	public static final String[] requiredMethodValues = new String[] {"true"};

}
