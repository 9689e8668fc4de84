// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadCircleJCW;

public class AcadCircle extends IAcadCircleJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadCircle()
	{
		setProperty("EntityType", Integer.valueOf(8));
		setProperty("EntityName", "AcDbCircle");
	}

	public static AcadCircle getAcadCircleFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadCircle.class, AcadCircle::new);
	}
}
