// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;

public interface IAcadEntity extends IAcadObject
{
	String getEntityName() throws ComJniException;

	int getEntityType() throws ComJniException;

	String getLayer() throws ComJniException;

	void setLayer(String layer) throws ComJniException;

	int getColor() throws ComJniException;

	void setColor(int color) throws ComJniException;

	void setLinetype(String linetype) throws ComJniException;

	boolean getVisible() throws ComJniException;

	void setVisible(boolean visible) throws ComJniException;

	void highlight(boolean highlight) throws ComJniException;

	void update() throws ComJniException;
}
