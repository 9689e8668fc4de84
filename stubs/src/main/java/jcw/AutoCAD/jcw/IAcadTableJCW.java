// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadTable;

public class IAcadTableJCW extends IAcadEntityJCW implements IAcadTable
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public IAcadTableJCW()
	{
		setProperty("EntityType", Integer.valueOf(46));
		setProperty("EntityName", "AcDbTable");
	}

	public Variant getInsertionPoint() throws ComJniException
	{
		return getVariant("InsertionPoint");
	}

	public int getRows() throws ComJniException
	{
		return getInt("Rows");
	}

	public void setAlignment(int rowTypes, int alignment) throws ComJniException
	{
		setProperty("Alignment" + rowTypes, alignment);
	}

	public void setColumnWidth(int column, double width) throws ComJniException
	{
		setProperty("ColumnWidth" + column, width);
	}

	public void setRowHeight(int row, double height) throws ComJniException
	{
		setProperty("RowHeight" + row, height);
	}

	public void setTextHeight(int rowTypes, double height) throws ComJniException
	{
		setProperty("TextHeight" + rowTypes, height);
	}

	public void setCellValue(int row, int column, Variant value) throws ComJniException
	{
		setProperty("Cell" + row + "," + column, value);
	}

	public void insertRows(int row, double height, int rows) throws ComJniException
	{
		// The row count grows; the cells below are not moved by the stand-in.
		setProperty("Rows", Integer.valueOf(getRows() + rows));
		for (int i = 0; i < rows; i++)
		{
		setProperty("RowHeight" + (row + i), Double.valueOf(height));
		}
	}

	public void deleteRows(int row, int rows) throws ComJniException
	{
		// The row count shrinks; the cells below are not moved by the stand-in.
		setProperty("Rows", Integer.valueOf(Math.max(0, getRows() - rows)));
	}
}
