/*
 * Swing table model that shows a list of notification view wrappers, one row per wrapper, across
 * six fixed columns (ID, catalog, name, reference type, reference name, author description).
 * setData swaps in a new list and fires a data-changed event. Row count, cell values and
 * getNotification all read that list, and they answer 0 or null when the list is null or the row
 * is out of range.
 */
package com.dalmedex.icebox.icecore.notifications.ui;

import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class NotificationListTableModel extends DefaultTableModel
{
	/**
	 * Stored by reference exactly as passed to setData; a null list reads as zero rows.
	 */
	private List<IceAuthoredNotificationViewWrapper> data = new ArrayList<IceAuthoredNotificationViewWrapper>();
	private String[] columns = {"ID","Catalog","Name","Reference Type","Reference Name","Author Desc"};
	public static final int ID_INDEX = 0;
	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columns[column];
	}
	
	public void setData(List<IceAuthoredNotificationViewWrapper> data)
	{
		this.data = data;
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount()
	{
		int count = 0;
		if (data != null)
			count = data.size();
		return count;
	}
	
	public IceAuthoredNotification getNotification(int row)
	{
		IceAuthoredNotification ret = null;
		
		if (data == null || row < 0 || row >= data.size())
			return ret;
		else
			return data.get(row).getNotification();
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		Object ret = null;
		if (data == null || row < 0 || row >= data.size() || column < 0 || column > columns.length)
			return ret;
		else
		{
			IceAuthoredNotificationViewWrapper result = data.get(row);
			// Columns 0 to 4 map to the wrapper getters in header order, and column 5 yields the
			// author description.
			if (column == 0)
				ret = result.getID();
			else if (column == 1)
				ret = result.getCatalog();
			else if (column == 2)
				ret = result.getName();
			else if (column == 3)
				ret = result.getReferenceType();
			else if (column == 4)
				ret = result.getReferenceName();
			else
				return result.getDescription();
		}
		return ret;
	}
}
