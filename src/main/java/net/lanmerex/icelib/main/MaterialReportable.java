/*
 * Contract for a material that can appear in a report. Its constants, which are implicitly public
 * static final, configure how the report takes the item in. Its methods supply descriptions, a
 * quote signature, paint and finish details, and whether the item is ignored.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.Reportable;

public interface MaterialReportable extends Reportable
{

	String[] requiredAttributes = new String[]
	{
		"Material_ID"
	};

	/**
	 * Paired by position with requiredAttributes, so the single null entry belongs to Material_ID.
	 */
	String[] requiredAttributeValues = new String[]
	{
		null
	};

	/**
	 * Empty, so no methods are required, and requiredMethodValues is empty to match.
	 */
	String[] requiredMethods = new String[]
	{

	};

	String[] requiredMethodValues = new String[]
	{
	};

	boolean allowToAddExtraValues = true;

	boolean allowToAddAllAttributeValues = true;

	boolean checkIndicatorWhenAddingToTree = true;

	String levelAttribute = "";

	boolean populateJustSKU = false;

	/**
	 * Refers to MaterialReportComparable, which also requires Material_ID.
	 */
	Class childInterface = MaterialReportComparable.class;

	String getMaterialDescription();
	
	String getCustomMaterialDescription();
	
	long getQuoteSignature();

	boolean paintExtrusions(Report report);

	boolean paintTiles(Report report);

	boolean isHorizontalVeneerTile();

	String getFinishTag();

	String getFinishFamily();

	String getFinishDescription();

	boolean isOnRoll();

	boolean addToFinishSchedule();

	boolean isReportAsATileSetAndHorizontalTile();

	boolean isIgnoredInReport();
}
