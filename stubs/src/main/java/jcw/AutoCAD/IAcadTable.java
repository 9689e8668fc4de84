// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

public interface IAcadTable extends IAcadEntity
{
	Variant getInsertionPoint() throws ComJniException;

	int getRows() throws ComJniException;

	void setAlignment(int rowTypes, int alignment) throws ComJniException;

	void setColumnWidth(int column, double width) throws ComJniException;

	void setRowHeight(int row, double height) throws ComJniException;

	void setTextHeight(int rowTypes, double height) throws ComJniException;

	void setCellValue(int row, int column, Variant value) throws ComJniException;

	void insertRows(int row, double height, int rows) throws ComJniException;

	void deleteRows(int row, int rows) throws ComJniException;
}
