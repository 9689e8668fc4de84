// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadEntityJCW;

public class AcadAttributeReference extends IAcadEntityJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadAttributeReference()
	{
		setProperty("EntityType", Integer.valueOf(6));
		setProperty("EntityName", "AcDbAttribute");
	}

	public static AcadAttributeReference getAcadAttributeReferenceFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadAttributeReference.class, AcadAttributeReference::new);
	}

	public String getTagString() throws ComJniException
	{
		return getString("TagString");
	}

	public String getTextString() throws ComJniException
	{
		return getString("TextString");
	}
}
