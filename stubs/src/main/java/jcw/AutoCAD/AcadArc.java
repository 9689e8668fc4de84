// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadArcJCW;

public class AcadArc extends IAcadArcJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadArc()
	{
		setProperty("EntityType", Integer.valueOf(4));
		setProperty("EntityName", "AcDbArc");
	}

	public static AcadArc getAcadArcFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadArc.class, AcadArc::new);
	}
}
