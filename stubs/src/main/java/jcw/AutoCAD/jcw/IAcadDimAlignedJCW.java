// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadDimAligned;

public class IAcadDimAlignedJCW extends IAcadEntityJCW implements IAcadDimAligned
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public IAcadDimAlignedJCW()
	{
		setProperty("EntityType", Integer.valueOf(9));
		setProperty("EntityName", "AcDbAlignedDimension");
	}

	public Variant getExtLine1Point() throws ComJniException
	{
		return getVariant("ExtLine1Point");
	}

	public void setExtLine1Point(Variant point) throws ComJniException
	{
		setProperty("ExtLine1Point", point);
	}

	public Variant getExtLine2Point() throws ComJniException
	{
		return getVariant("ExtLine2Point");
	}

	public void setExtLine2Point(Variant point) throws ComJniException
	{
		setProperty("ExtLine2Point", point);
	}

	public Variant getTextPosition() throws ComJniException
	{
		return getVariant("TextPosition");
	}

	public void setTextPosition(Variant point) throws ComJniException
	{
		setProperty("TextPosition", point);
	}

	public double getRotation() throws ComJniException
	{
		return getDouble("Rotation");
	}

	public String getStyleName() throws ComJniException
	{
		Object style = getProperty("StyleName");
		// A dimension with no style set reports the fixed name Standard in this stub, while
		// AutoCAD gives it the dimension style that was current when it was made.
		return style == null ? "Standard" : style.toString();
	}

	public void setArrowheadSize(double size) throws ComJniException
	{
		setProperty("ArrowheadSize", size);
	}

	public void setExtensionLineColor(int color) throws ComJniException
	{
		setProperty("ExtensionLineColor", color);
	}

	public void setLinearScaleFactor(double factor) throws ComJniException
	{
		setProperty("LinearScaleFactor", factor);
	}

	public void setPrimaryUnitsPrecision(int precision) throws ComJniException
	{
		setProperty("PrimaryUnitsPrecision", precision);
	}

	public void setScaleFactor(double factor) throws ComJniException
	{
		setProperty("ScaleFactor", factor);
	}

	public void setTextHeight(double height) throws ComJniException
	{
		setProperty("TextHeight", height);
	}

	public void setTextInsideAlign(boolean align) throws ComJniException
	{
		setProperty("TextInsideAlign", align);
	}

	public void setTextMovement(int movement) throws ComJniException
	{
		setProperty("TextMovement", movement);
	}

	public void setTextOutsideAlign(boolean align) throws ComJniException
	{
		setProperty("TextOutsideAlign", align);
	}

	public void setTextSuffix(String suffix) throws ComJniException
	{
		setProperty("TextSuffix", suffix);
	}

	public void setUnitsFormat(int format) throws ComJniException
	{
		setProperty("UnitsFormat", format);
	}
}
