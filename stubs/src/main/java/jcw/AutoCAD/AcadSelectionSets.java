// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;

public class AcadSelectionSets extends DispatchStandIn
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public AcadSelectionSet item(Variant index) throws ComJniException
	{
		return (AcadSelectionSet)getItem(index);
	}

	public AcadSelectionSet add(String name) throws ComJniException
	{
		AcadSelectionSet selection = addItem(new AcadSelectionSet());
		selection.setProperty("Name", name);
		return selection;
	}
}
