// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadEntityJCW;

public class Acad3DPolyline extends IAcadEntityJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public Acad3DPolyline()
	{
		setProperty("EntityType", Integer.valueOf(2));
		setProperty("EntityName", "AcDb3dPolyline");
	}

	public static Acad3DPolyline getAcad3DPolylineFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, Acad3DPolyline.class, Acad3DPolyline::new);
	}

	public Variant getCoordinates() throws ComJniException
	{
		return getVariant("Coordinates");
	}

	public void setCoordinates(Variant coordinates) throws ComJniException
	{
		setProperty("Coordinates", coordinates);
	}

	public void setType(int type) throws ComJniException
	{
		setProperty("Type", type);
	}
}
