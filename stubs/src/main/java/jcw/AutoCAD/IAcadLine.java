// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

public interface IAcadLine extends IAcadEntity
{
	Variant getStartPoint() throws ComJniException;

	void setStartPoint(Variant point) throws ComJniException;

	Variant getEndPoint() throws ComJniException;

	void setEndPoint(Variant point) throws ComJniException;
}
