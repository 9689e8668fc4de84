/*
 * Base for table cells tied to one catalog item and one attribute ID, so CatalogItemsTable can map
 * a row back to its item.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata;

import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

public abstract class CatalogItemAttributeCell implements PaintableTableCell
{
	/**
	 * Read by CatalogItemsTable.getItemAtRow to find which item a row shows.
	 */
	private CustomizableCatalogItem cellOwner;
	private String attributeID;
	
	public CatalogItemAttributeCell(String attrId, CustomizableCatalogItem cellOwner)
	{
		this.cellOwner = cellOwner;
		
		attributeID = attrId;
	}
	
	public CustomizableCatalogItem getCellOwner()
	{
		return cellOwner;
	}
	
	public String getID()
	{
		return attributeID;
	}
}
