package net.lanmerex.icelib.report.panelschedule;

import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.compare.ReportComparable;

public interface PanelScheduleReportable extends Reportable {

	/**
	 * The following are used to limit which items are added to the tree.
	 * Note: requiredAttributes and requiredMethods only check to make sure they have a value. They do no further analysis.
	 * Important: The requiredAttributes and values are corresponding values by name, the attribute and method names must be unique!
	 */
	public static final String[] requiredAttributes = {};			//The values for these attributes must equal their corresponding requiredAttributesValues value
	/**
	 * These arrays are empty, so no attribute or method filtering applies to panel schedule items.
	 */
	public static final String levelAttribute = null;				//The attribute used for categorizing nodes by level (e.g add prices to dynamic menu)
	public static final String[] requiredAttributeValues = {};
	
	public static final boolean populateJustSKU = false;
	public static final String[] requiredMethods = {};				//The values for these methods must equal their corresponding requiredMethodValues value
	public static final String[] requiredMethodValues = {};
	
	public static final String[] compareMethods = {};				//The values for these methods will be retrieved an added to the tree rather than the stored attribute
	public static final String[] compareMethodsValues = {};			//Float, Integer, String or Boolean. This is used to convert the pulled value.
	
	/**
	 * Fields in an interface are implicitly static and final, so this is a shared constant.
	 */
	public static final Class childInterface = ReportComparable.class;
	
	/**
	 * The returned tree both matches the item against existing buckets and becomes the key of a
	 * new bucket, so equal items must return equal trees.
	 */
	public CompareNode getCompareTreeForPanelSchedule();
}
