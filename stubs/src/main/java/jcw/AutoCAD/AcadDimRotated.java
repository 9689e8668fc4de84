// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadDimAlignedJCW;

public class AcadDimRotated extends IAcadDimAlignedJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadDimRotated()
	{
		setProperty("EntityType", Integer.valueOf(15));
		setProperty("EntityName", "AcDbRotatedDimension");
	}

	public static AcadDimRotated getAcadDimRotatedFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadDimRotated.class, AcadDimRotated::new);
	}

	public void setRotation(double rotation) throws ComJniException
	{
		setProperty("Rotation", rotation);
	}
}
