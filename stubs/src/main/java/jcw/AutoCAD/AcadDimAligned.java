// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadDimAlignedJCW;

public class AcadDimAligned extends IAcadDimAlignedJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadDimAligned()
	{
		setProperty("EntityType", Integer.valueOf(9));
		setProperty("EntityName", "AcDbAlignedDimension");
	}

	public static AcadDimAligned getAcadDimAlignedFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadDimAligned.class, AcadDimAligned::new);
	}
}
