/*
 * Decimal-valued table cell that keeps the raw double for sorting and a text form rounded half-up
 * to a fixed scale for display. The three-argument constructor uses scale 2. Comparisons with
 * IntegerCell or NumericCell use the numbers, so 10.0 sorts after 9.5 even though "10.00" is less
 * than "9.50" as text. An empty cell shows "" but sorts as 0.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata;

import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumericCell extends CatalogItemAttributeCell
{
	private String formattedValue;
	private double value;
	
	/**
	 * No-value form: formattedValue stays null so toString returns "".
	 */
	public NumericCell(String attributeID, CustomizableCatalogItem cellOwner)
	{
		super(attributeID, cellOwner);
		
		formattedValue = null;
		value = 0;
	}
	
	// this is just a convenience for setting the scale to 2
	public NumericCell(String attributeID, CustomizableCatalogItem cellOwner, double value)
	{
		this(attributeID, cellOwner, value, 2);
	}
	
	public NumericCell(String attributeID, CustomizableCatalogItem cellOwner, double value, int scale)
	{
		super(attributeID, cellOwner);
		
		this.value = value;
		// Building the BigDecimal from Double.toString keeps the short decimal form: 2.345 becomes
		// "2.345" and rounds to "2.35", while new BigDecimal(2.345) would hold 2.34499... and give
		// "2.34". Scale 0 turns 2.5 into "3".
		formattedValue = (new BigDecimal(Double.toString(value))).setScale(scale, RoundingMode.HALF_UP).toString();
	}
	
	public double getValue()
	{
		return value;
	}
	
	public String toString()
	{
		if(formattedValue == null)
			return "";
		
		return formattedValue;
	}
	
	/**
	 * Same ordering rules as IntegerCell.compareTo, so mixed integer and decimal columns sort
	 * together.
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
