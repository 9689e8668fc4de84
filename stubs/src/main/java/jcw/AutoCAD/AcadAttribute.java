// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadEntityJCW;

public class AcadAttribute extends IAcadEntityJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadAttribute()
	{
		setProperty("EntityType", Integer.valueOf(5));
		setProperty("EntityName", "AcDbAttributeDefinition");
	}

	public static AcadAttribute getAcadAttributeFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadAttribute.class, AcadAttribute::new);
	}
}
