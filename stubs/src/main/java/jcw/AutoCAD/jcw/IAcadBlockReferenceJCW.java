// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadBlockReference;

public class IAcadBlockReferenceJCW extends IAcadEntityJCW implements IAcadBlockReference
{
	/** A new block reference, not yet in a block; its scale factors start at 1. */
	public IAcadBlockReferenceJCW()
	{
		setProperty("EntityType", Integer.valueOf(7));
		setProperty("EntityName", "AcDbBlockReference");
		setProperty("XScaleFactor", Double.valueOf(1.0));
		setProperty("YScaleFactor", Double.valueOf(1.0));
		setProperty("ZScaleFactor", Double.valueOf(1.0));
	}

	public static IAcadBlockReference getIAcadBlockReferenceFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, IAcadBlockReferenceJCW.class, IAcadBlockReferenceJCW::new);
	}

	public String getName() throws ComJniException
	{
		return getString("Name");
	}

	public Variant getInsertionPoint() throws ComJniException
	{
		return getVariant("InsertionPoint");
	}

	public void setInsertionPoint(Variant point) throws ComJniException
	{
		setProperty("InsertionPoint", point);
	}

	public double getRotation() throws ComJniException
	{
		return getDouble("Rotation");
	}

	public void setRotation(double rotation) throws ComJniException
	{
		setProperty("Rotation", rotation);
	}

	public double getXScaleFactor() throws ComJniException
	{
		return getDouble("XScaleFactor");
	}

	public void setXScaleFactor(double factor) throws ComJniException
	{
		setProperty("XScaleFactor", factor);
	}

	public double getYScaleFactor() throws ComJniException
	{
		return getDouble("YScaleFactor");
	}

	public void setYScaleFactor(double factor) throws ComJniException
	{
		setProperty("YScaleFactor", factor);
	}

	public double getZScaleFactor() throws ComJniException
	{
		return getDouble("ZScaleFactor");
	}

	public void setZScaleFactor(double factor) throws ComJniException
	{
		setProperty("ZScaleFactor", factor);
	}

	public Variant getAttributes() throws ComJniException
	{
		// The attribute references added to this block reference (none unless the CAD host made them).
		return getItemsVariant();
	}

	public void rotate3D(Variant axisPoint1, Variant axisPoint2, double angle) throws ComJniException
	{
		// About the Z axis the rotation angle changes; other axes are not worked out by the stand-in.
		setProperty("Rotate3DAxisPoint1", axisPoint1);
		setProperty("Rotate3DAxisPoint2", axisPoint2);
		setProperty("Rotate3DAngle", Double.valueOf(angle));
	}
}
