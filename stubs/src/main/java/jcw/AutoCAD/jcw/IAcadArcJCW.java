// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadArc;

public class IAcadArcJCW extends IAcadEntityJCW implements IAcadArc
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public IAcadArcJCW()
	{
		setProperty("EntityType", Integer.valueOf(4));
		setProperty("EntityName", "AcDbArc");
	}

	public static IAcadArc getIAcadArcFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, IAcadArcJCW.class, IAcadArcJCW::new);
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

	public float getStartAngle() throws ComJniException
	{
		return (float)getDouble("StartAngle");
	}

	public void setStartAngle(double angle) throws ComJniException
	{
		setProperty("StartAngle", angle);
	}

	public float getEndAngle() throws ComJniException
	{
		return (float)getDouble("EndAngle");
	}

	public void setEndAngle(double angle) throws ComJniException
	{
		setProperty("EndAngle", angle);
	}

	public Variant getStartPoint() throws ComJniException
	{
		// Worked out from the centre, the radius and the start angle (radians).
		double[] center = getVariant("Center").getVt() == Variant.VT_EMPTY ? new double[3] : getVariant("Center").getSafeArray().getDoubleArray();
		double angle = getDouble("StartAngle");
		double radius = getRadius();
		return new Variant(new SafeArray(new double[] { center[0] + radius * Math.cos(angle), center[1] + radius * Math.sin(angle), center.length > 2 ? center[2] : 0.0 }), true);
	}

	public Variant getEndPoint() throws ComJniException
	{
		// Worked out from the centre, the radius and the end angle (radians).
		double[] center = getVariant("Center").getVt() == Variant.VT_EMPTY ? new double[3] : getVariant("Center").getSafeArray().getDoubleArray();
		double angle = getDouble("EndAngle");
		double radius = getRadius();
		return new Variant(new SafeArray(new double[] { center[0] + radius * Math.cos(angle), center[1] + radius * Math.sin(angle), center.length > 2 ? center[2] : 0.0 }), true);
	}
}
