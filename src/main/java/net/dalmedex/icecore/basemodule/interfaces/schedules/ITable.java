/*
 * Schedule table contract with a title, a width, columns and rows. New rows come from getNewRow
 * and are added with addRow; sort orders the rows by one column.
 */
package net.dalmedex.icecore.basemodule.interfaces.schedules;

import java.util.Comparator;
import java.util.Vector;

public interface ITable {
	String getTitleHeading();

	void setTitleHeading(String title);

	void addColumn(IColumn column);

	Vector<IColumn> getAllColumns();

	void addRow(IRow row);

	IRow getNewRow();

	Vector<IRow> getAllRows();

	float getWidth();

	void setWidth(float width);

	void removeAllRows();

	void printTableContents();

	void clearColumns();

	void sort(String columnName, boolean ascending, Comparator<String> stringComparator);
}
