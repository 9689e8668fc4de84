// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;

public interface IAcadLayer extends IAcadObject
{
	String getName() throws ComJniException;

	boolean getLock() throws ComJniException;

	void setLock(boolean lock) throws ComJniException;

	boolean getLayerOn() throws ComJniException;

	void setLayerOn(boolean on) throws ComJniException;

	int getColor() throws ComJniException;

	void setColor(int color) throws ComJniException;
}
