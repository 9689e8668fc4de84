// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadBlockReferenceJCW;

public class AcadBlockReference extends IAcadBlockReferenceJCW
{
	/** A new block reference, not yet in a block; its scale factors start at 1. */
	public AcadBlockReference()
	{
		setProperty("EntityType", Integer.valueOf(7));
		setProperty("EntityName", "AcDbBlockReference");
		setProperty("XScaleFactor", Double.valueOf(1.0));
		setProperty("YScaleFactor", Double.valueOf(1.0));
		setProperty("ZScaleFactor", Double.valueOf(1.0));
	}

	public static AcadBlockReference getAcadBlockReferenceFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadBlockReference.class, AcadBlockReference::new);
	}
}
