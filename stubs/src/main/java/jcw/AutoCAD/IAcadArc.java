// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

public interface IAcadArc extends IAcadEntity
{
	Variant getCenter() throws ComJniException;

	void setCenter(Variant center) throws ComJniException;

	double getRadius() throws ComJniException;

	void setRadius(double radius) throws ComJniException;

	float getStartAngle() throws ComJniException;

	void setStartAngle(double angle) throws ComJniException;

	float getEndAngle() throws ComJniException;

	void setEndAngle(double angle) throws ComJniException;

	Variant getStartPoint() throws ComJniException;

	Variant getEndPoint() throws ComJniException;
}
