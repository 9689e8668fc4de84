/*
 * Non-editable table model that reports every column as PaintableTableCell; since that type is
 * Comparable, a TableRowSorter, if installed, orders cells by their compareTo.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.table;

import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.PaintableTableCell;

import javax.swing.table.DefaultTableModel;

public class CatalogItemsTableModel extends DefaultTableModel
{
	public CatalogItemsTableModel()
	{
		super();
	}
	
	public CatalogItemsTableModel(int rowCount, int colCount)
	{
		super(rowCount, colCount);
	}
	
	public Class<?> getColumnClass(int columnIndex)
	{
		return PaintableTableCell.class;
	}

	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
