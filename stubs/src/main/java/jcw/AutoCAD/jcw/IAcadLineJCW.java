// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;
import jcw.AutoCAD.IAcadLine;

public class IAcadLineJCW extends IAcadEntityJCW implements IAcadLine
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public IAcadLineJCW()
	{
		setProperty("EntityType", Integer.valueOf(19));
		setProperty("EntityName", "AcDbLine");
	}

	public static IAcadLine getIAcadLineFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, IAcadLineJCW.class, IAcadLineJCW::new);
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
}
