// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadTextJCW;

public class AcadText extends IAcadTextJCW
{
	/** A new entity, not yet in a block (blocks add their entities with their add methods). */
	public AcadText()
	{
		setProperty("EntityType", Integer.valueOf(32));
		setProperty("EntityName", "AcDbText");
	}

	public static AcadText getAcadTextFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadText.class, AcadText::new);
	}
}
