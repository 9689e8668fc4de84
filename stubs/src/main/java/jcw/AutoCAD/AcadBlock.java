// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import com.inzoom.comjni.ComJniException;
import jcw.AutoCAD.jcw.IAcadBlockJCW;

public class AcadBlock extends IAcadBlockJCW
{
	public static AcadBlock getAcadBlockFromComPtr(long pointer) throws ComJniException
	{
		return fromPointer(pointer, AcadBlock.class, AcadBlock::new);
	}
}
