// Stand-in for the JacoZoom wrappers generated over the AutoCAD Architecture type library
// (jcw.AecXArchBase). No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AecXArchBase;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadEntityJCW;

public class AecWall extends IAcadEntityJCW implements IAecWall
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AecWall()
	{
		setProperty("EntityType", Integer.valueOf(0));
		setProperty("EntityName", "AecDbWall");
	}

	public static AecWall getAecWallFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AecWall.class, AecWall::new);
	}

	public Variant getStartPoint() throws ComJniException
	{
		return getVariant("StartPoint");
	}

	public void setStartPoint(Variant point) throws ComJniException
	{
		setProperty("StartPoint", point);
	}

	public Variant getEndPoint() throws ComJniException
	{
		return getVariant("EndPoint");
	}

	public void setEndPoint(Variant point) throws ComJniException
	{
		setProperty("EndPoint", point);
	}

	public double getBaseHeight() throws ComJniException
	{
		return getDouble("BaseHeight");
	}

	public double getWidth() throws ComJniException
	{
		return getDouble("Width");
	}
}
