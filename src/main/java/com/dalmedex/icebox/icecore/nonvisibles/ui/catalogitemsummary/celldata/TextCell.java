/*
 * Plain-text table cell whose displayed text is the string it was given, ordered by plain string
 * comparison.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata;

import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

public class TextCell extends CatalogItemAttributeCell
{
	private String text;

	public TextCell(String attributeID, CustomizableCatalogItem cellOwner, String textValue)
	{
		super(attributeID, cellOwner);
		text = textValue;
	}
	
	public String toString()
	{
		return text;
	}

	public int compareTo(PaintableTableCell arg0)
	{
		// String.compareTo is case-sensitive, so "Zinc" sorts before "apple".
		return toString().compareTo(arg0.toString());
	}
}
