// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadObjectJCW;

public class AcadDictionary extends IAcadObjectJCW
{
	public static AcadDictionary getAcadDictionaryFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadDictionary.class, AcadDictionary::new);
	}

	public String getName() throws ComJniException
	{
		return getString("Name");
	}

	public int getCount() throws ComJniException
	{
		return getItemCount();
	}

	public IAcadObject item(Variant index) throws ComJniException
	{
		return (IAcadObject)getItem(index);
	}

	public AcadXRecord addXRecord(String keyword) throws ComJniException
	{
		AcadXRecord record = addItem(new AcadXRecord());
		record.setProperty("Name", keyword);
		return record;
	}
}
