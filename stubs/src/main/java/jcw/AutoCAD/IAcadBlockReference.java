// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

public interface IAcadBlockReference extends IAcadEntity
{
	String getName() throws ComJniException;

	Variant getInsertionPoint() throws ComJniException;

	void setInsertionPoint(Variant point) throws ComJniException;

	double getRotation() throws ComJniException;

	void setRotation(double rotation) throws ComJniException;

	double getXScaleFactor() throws ComJniException;

	void setXScaleFactor(double factor) throws ComJniException;

	double getYScaleFactor() throws ComJniException;

	void setYScaleFactor(double factor) throws ComJniException;

	double getZScaleFactor() throws ComJniException;

	void setZScaleFactor(double factor) throws ComJniException;

	Variant getAttributes() throws ComJniException;

	void rotate3D(Variant axisPoint1, Variant axisPoint2, double angle) throws ComJniException;
}
