// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;

public class AcadSelectionSet extends DispatchStandIn implements IAcadSelectionSet
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public AcadEntity item(Variant index) throws ComJniException
	{
		return AcadEntity.getAcadEntityFromComPtr(getItem(index).getPtr());
	}

	public void release() throws ComJniException
	{
		// Nothing to release: no COM reference is held.
	}

	public void delete() throws ComJniException
	{
		removeObject();
	}
}
