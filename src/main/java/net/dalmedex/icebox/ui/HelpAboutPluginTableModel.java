/*
 * Exposes the given column names and rows as a read-only Swing table model in which every column
 * reports String and missing or null cells show as empty text.
 */
package net.dalmedex.icebox.ui;

import javax.swing.table.AbstractTableModel;

/**
 * A read-only table of the installed components shown in the Help/About dialog.
 */
public class HelpAboutPluginTableModel extends AbstractTableModel
{
	private final String[] columnNames;
	private final Object[][] data;

	public HelpAboutPluginTableModel(String[] columnNames, Object[][] data)
	{
		this.columnNames = columnNames;
		// A null data array becomes zero rows, so getRowCount returns 0 instead of failing.
		this.data = data == null ? new Object[0][] : data;
	}

	public int getRowCount()
	{
		return data.length;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Object getValueAt(int row, int column)
	{
		Object[] values = data[row];
		// A null row, a row shorter than the column count or a null cell all give "", e.g. row
		// {"x"} at column 1 shows "".
		return values != null && column < values.length && values[column] != null ? values[column] : "";
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
