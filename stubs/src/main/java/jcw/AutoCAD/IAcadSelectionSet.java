// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.Variant;

public interface IAcadSelectionSet extends IDispatch
{
	int getCount() throws ComJniException;

	AcadEntity item(Variant index) throws ComJniException;

	void release() throws ComJniException;
}
