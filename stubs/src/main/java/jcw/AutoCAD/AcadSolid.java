// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadEntityJCW;

public class AcadSolid extends IAcadEntityJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadSolid()
	{
		setProperty("EntityType", Integer.valueOf(30));
		setProperty("EntityName", "AcDbSolid");
	}

	public static AcadSolid getAcadSolidFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadSolid.class, AcadSolid::new);
	}

	public Variant getCoordinate(int index) throws ComJniException
	{
		return getVariant("Coordinate" + index);
	}

	public void setCoordinate(int index, Variant point) throws ComJniException
	{
		setProperty("Coordinate" + index, point);
	}
}
