// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.DispatchStandIn;
import com.inzoom.comjni.Variant;

public class AcadDictionaries extends DispatchStandIn
{
	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public IAcadObject item(Variant index) throws ComJniException
	{
		return (IAcadObject)getItem(index);
	}

	public AcadDictionary add(String name) throws ComJniException
	{
		AcadDictionary dictionary = addItem(new AcadDictionary());
		dictionary.setProperty("Name", name);
		return dictionary;
	}
}
