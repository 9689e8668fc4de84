package net.dalmedex.icecore.basemodule.interfaces.schedules.generic;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import net.dalmedex.icecore.basemodule.interfaces.schedules.IColumn;
import net.dalmedex.icecore.basemodule.interfaces.schedules.IRow;
import net.dalmedex.icecore.basemodule.interfaces.schedules.ITable;

public class GenericTable implements ITable
{
	private String tableTitle;
	private float width;
	private Vector<IColumn> columns;
	private Vector<IRow> allRows;

	public GenericTable(float width)
	{
		columns = new Vector<IColumn>();
		allRows = new Vector<IRow>();
		// Exactly 0 falls back to a width of 200. Any other value, negative included, is kept as
		// given.
		if (width == 0.0f)
		{
			this.width = 200.0f;
		}
		else
		{
			this.width = width;
		}
	}

	public String getTitleHeading()
	{
		return tableTitle;
	}

	public void setTitleHeading(String tableTitle)
	{
		this.tableTitle = tableTitle;
	}

	public void addColumn(IColumn column)
	{
		columns.add(column);
	}

	public Vector<IColumn> getAllColumns()
	{
		// Returns the live vector, not a copy, so callers' changes alter this table.
		return columns;
	}

	public void addRow(IRow row)
	{
		allRows.add(row);
	}

	public IRow getNewRow()
	{
		return new GenericRow();
	}

	public Vector<IRow> getAllRows()
	{
		// Live vector: removeAllRows and sort act on the same object callers hold.
		return allRows;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		// No default here: 0 is stored as is, unlike in the constructor.
		this.width = width;
	}

	public void printTableContents()
	{
		for (int i = 0; i < allRows.size(); i++)
		{
			System.out.println(allRows.get(i));
		}
	}

	public void removeAllRows()
	{
		allRows.clear();
	}

	public void clearColumns() {
		columns.clear();
	}

	/**
	 * Sorts allRows in place by each row's value for columnName. Collections.sort is stable, so
	 * rows with equal values keep their order.
	 */
	public void sort(final String columnName, final boolean ascending, final Comparator<String> stringComparator) {
		// A comparator for Row objects that compares based on the specified column
		Comparator<IRow> rowComparator = new Comparator<IRow>() {
			public int compare(IRow row1, IRow row2) {
				String value1 = row1.get(columnName);
				String value2 = row2.get(columnName);

				int comparisonResult;
				if (stringComparator != null) {
					comparisonResult = stringComparator.compare(value1, value2);
				} else {
					comparisonResult = value1 == null ? (value2 == null ? 0 : -1) : (value2 == null ? 1 : value1.compareTo(value2));
				}

				// If we aren't sorting in ascending order, reverse the comparison result, which effectively
				// also reverses the order of our sort
				return ascending ? comparisonResult : -comparisonResult;
			}
		};

		// Run a sort which will sort our allRow Vector in place using our rowComparator
		Collections.sort(allRows, rowComparator);
	}
}
