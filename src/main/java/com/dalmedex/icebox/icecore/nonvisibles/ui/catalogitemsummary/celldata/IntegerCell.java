/*
 * Integer-valued table cell that keeps the raw int for numeric sorting and its decimal text for
 * display, e.g. 42 shows as "42".
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata;

import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

public class IntegerCell extends CatalogItemAttributeCell
{	
	private String formattedValue;
	private int value;
	
	/**
	 * No-value form: toString gives "" and getValue gives 0, so it sorts as zero against numeric
	 * cells.
	 */
	public IntegerCell(String attributeID, CustomizableCatalogItem cellOwner)
	{
		super(attributeID, cellOwner);
		
		formattedValue = null;
		value = 0;
	}
	
	public IntegerCell(String attributeID, CustomizableCatalogItem cellOwner, int value)
	{
		super(attributeID, cellOwner);
		
		this.value = value;
		formattedValue = Integer.toString(value);
	}
	
	public String toString()
	{
		if(formattedValue == null)
			return "";
		
		return formattedValue;
	}
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Numeric cells compare by value, so IntegerCell 3 against NumericCell 2.5 gives a positive
	 * result; any other cell type falls back to string comparison.
	 */
	public int compareTo(PaintableTableCell arg0)
	{
		if(arg0 instanceof NumericCell)
		{
			double compareValue = ((NumericCell)arg0).getValue();
			
			return Double.compare(value, compareValue);
		}
		else if(arg0 instanceof IntegerCell)
		{
			double compareValue = ((IntegerCell)arg0).getValue();
			
			return Double.compare(value, compareValue);
		}
		else
		{
			return toString().compareTo(arg0.toString());
		}
	}
}
