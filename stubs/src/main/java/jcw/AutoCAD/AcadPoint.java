// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadEntityJCW;

public class AcadPoint extends IAcadEntityJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadPoint()
	{
		setProperty("EntityType", Integer.valueOf(22));
		setProperty("EntityName", "AcDbPoint");
	}

	public static AcadPoint getAcadPointFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadPoint.class, AcadPoint::new);
	}

	public Variant getCoordinates() throws ComJniException
	{
		return getVariant("Coordinates");
	}

	public void setCoordinates(Variant coordinates) throws ComJniException
	{
		setProperty("Coordinates", coordinates);
	}
}
