package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata;

/**
 * A cell of a category heading row. toString gives the category name, which the table shows and
 * the sorters match against the category list.
 */
public class CatalogItemCategoryCell implements PaintableTableCell
{
	private String category;
	
	public CatalogItemCategoryCell(String category)
	{
		this.category = category;
	}
	
	public String toString()
	{
		return category;
	}

	public int compareTo(PaintableTableCell arg0)
	{
		return toString().compareTo(arg0.toString());
	}
}
