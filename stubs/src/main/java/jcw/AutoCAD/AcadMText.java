// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.jcw.IAcadEntityJCW;

public class AcadMText extends IAcadEntityJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadMText()
	{
		setProperty("EntityType", Integer.valueOf(21));
		setProperty("EntityName", "AcDbMText");
	}

	public static AcadMText getAcadMTextFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadMText.class, AcadMText::new);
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

	public int getAttachmentPoint() throws ComJniException
	{
		return getInt("AttachmentPoint");
	}

	public void setAttachmentPoint(int attachment) throws ComJniException
	{
		setProperty("AttachmentPoint", attachment);
	}

	public double getHeight() throws ComJniException
	{
		return getDouble("Height");
	}

	public void setHeight(double height) throws ComJniException
	{
		setProperty("Height", height);
	}

	public double getWidth() throws ComJniException
	{
		return getDouble("Width");
	}

	public void setWidth(double width) throws ComJniException
	{
		setProperty("Width", width);
	}

	public double getLineSpacingFactor() throws ComJniException
	{
		return getDouble("LineSpacingFactor");
	}

	public void setLineSpacingFactor(double factor) throws ComJniException
	{
		setProperty("LineSpacingFactor", factor);
	}

	public double getRotation() throws ComJniException
	{
		return getDouble("Rotation");
	}

	public void setRotation(double rotation) throws ComJniException
	{
		setProperty("Rotation", rotation);
	}
}
