// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadCircle;

public class IAcadCircleJCW extends IAcadEntityJCW implements IAcadCircle
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public IAcadCircleJCW()
	{
		setProperty("EntityType", Integer.valueOf(8));
		setProperty("EntityName", "AcDbCircle");
	}

	public static IAcadCircle getIAcadCircleFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, IAcadCircleJCW.class, IAcadCircleJCW::new);
	}

	public Variant getCenter() throws ComJniException
	{
		return getVariant("Center");
	}

	public void setCenter(Variant center) throws ComJniException
	{
		setProperty("Center", center);
	}

	public double getRadius() throws ComJniException
	{
		return getDouble("Radius");
	}

	public void setRadius(double radius) throws ComJniException
	{
		setProperty("Radius", radius);
	}

	public double getDiameter() throws ComJniException
	{
		return 2.0 * getRadius();
	}
}
