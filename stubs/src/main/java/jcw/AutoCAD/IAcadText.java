// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

public interface IAcadText extends IAcadEntity
{
	String getTextString() throws ComJniException;

	void setTextString(String text) throws ComJniException;

	Variant getInsertionPoint() throws ComJniException;

	void setInsertionPoint(Variant point) throws ComJniException;

	Variant getTextAlignmentPoint() throws ComJniException;

	void setTextAlignmentPoint(Variant point) throws ComJniException;

	double getHeight() throws ComJniException;

	void setHeight(double height) throws ComJniException;

	double getRotation() throws ComJniException;

	void setRotation(double rotation) throws ComJniException;

	int getAlignment() throws ComJniException;

	void setAlignment(int alignment) throws ComJniException;
}
