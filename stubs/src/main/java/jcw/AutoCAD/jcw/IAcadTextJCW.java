// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadText;

public class IAcadTextJCW extends IAcadEntityJCW implements IAcadText
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public IAcadTextJCW()
	{
		setProperty("EntityType", Integer.valueOf(32));
		setProperty("EntityName", "AcDbText");
	}

	public static IAcadText getIAcadTextFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, IAcadTextJCW.class, IAcadTextJCW::new);
	}

	public String getTextString() throws ComJniException
	{
		return getString("TextString");
	}

	public void setTextString(String text) throws ComJniException
	{
		setProperty("TextString", text);
	}

	public Variant getInsertionPoint() throws ComJniException
	{
		return getVariant("InsertionPoint");
	}

	public void setInsertionPoint(Variant point) throws ComJniException
	{
		setProperty("InsertionPoint", point);
	}

	public Variant getTextAlignmentPoint() throws ComJniException
	{
		return getVariant("TextAlignmentPoint");
	}

	public void setTextAlignmentPoint(Variant point) throws ComJniException
	{
		setProperty("TextAlignmentPoint", point);
	}

	public double getHeight() throws ComJniException
	{
		return getDouble("Height");
	}

	public void setHeight(double height) throws ComJniException
	{
		setProperty("Height", height);
	}

	public double getRotation() throws ComJniException
	{
		return getDouble("Rotation");
	}

	public void setRotation(double rotation) throws ComJniException
	{
		setProperty("Rotation", rotation);
	}

	public int getAlignment() throws ComJniException
	{
		return getInt("Alignment");
	}

	public void setAlignment(int alignment) throws ComJniException
	{
		setProperty("Alignment", alignment);
	}
}
