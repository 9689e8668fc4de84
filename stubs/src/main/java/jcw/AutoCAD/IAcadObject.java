// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.Variant;

public interface IAcadObject extends IDispatch
{
	String getHandle() throws ComJniException;

	int getObjectID() throws ComJniException;

	int getOwnerID() throws ComJniException;

	void delete() throws ComJniException;

	void release() throws ComJniException;

	void getXData(String appName, Variant[] typesOut, Variant[] valuesOut) throws ComJniException;

	void setXData(Variant types, Variant values) throws ComJniException;
}
