package net.lanmerex.icelib.report.modularity;

import java.awt.Color;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;

public interface ModularityReportable extends Reportable
{
	/**
	 * Interface fields are implicitly static and final, so these are constants shared by every
	 * implementor, not per-object settings.
	 */
	public boolean allowToAddExtraValues = true;
	/**
	 * This has effect only while allowToAddExtraValues is true.
	 */
	public boolean allowToAddAllAttributeValues = false; //Make sure allowToAddExtraValues is true
	public boolean checkIndicatorWhenAddingToTree = true;
	
    /**
     * The following are used to override the values that are added to compare trees.
     * Note: requiredAttributes, requiredMethods and populateJustSKU only check to make sure they have a value. They do no further analysis.
     * Important: The following values the corresponding values by name, the attribute and method names must be unique!
     */
	public static final String[] requiredAttributes = {};			//The values for these attributes must equal their corresponding requiredAttributesValues value
	/**
	 * This is paired by index with requiredAttributes, so both arrays must have the same length.
	 */
	public static final String[] requiredAttributeValues = {};
	public static final String levelAttribute = null;				//The attribute used for categorizing nodes by level (e.g add prices to dynamic menu)
	public static final String[] requiredMethods = {"isDoor"};			//The values for these methods must equal their corresponding requiredMethodValues value (e.g. isDoor, false would prevent glass from being added to the tree)
	/**
	 * This is paired by index with requiredMethods and holds the expected value as a string, e.g.
	 * isDoor must be "false".
	 */
	public static final String[] requiredMethodValues = {"false"};

	public static final String[] compareMethods = {"getWidth"};			//The values for these methods will be retrieved an added to the tree rather than the stored attribute. (Note: Once added to the tree they will show up as attribute names not method names)
	/**
	 * This is paired by index with compareMethods: getWidth is converted as a Float.
	 */
	public static final String[] compareMethodsValues = {"Float"};	//Float, Integer, String or Boolean. This is used to convert the pulled value.

	public static final boolean populateJustSKU = false;			//Note: This only works for kits.
	
    public float getHeight();
    public float getWidth();
    
    
	public void populateCompareNode(final Class requester, final CompareNode node);

	/**
	 * Return whether or not this node is modular
	 *  When modular it means that the node should be treated like any regular node
	 *  When not modular the node will be treated like a kit and it's children will not be taken into account
	 */
	public boolean isModular(EntityObject thisObj);

	public boolean isDoor();
	
	public boolean isHighlighterVisible();
	public void setHighlighterVisible(boolean highlighterVisible);
	public Color getPrimaryHighlighterColor();
	public void setPrimaryHighlighterColor(Color highlighterColor);

	
}
