// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD.jcw).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD.jcw;

import jcw.AutoCAD.IAcadModelSpace;

public class IAcadModelSpaceJCW extends IAcadBlockJCW implements IAcadModelSpace
{
	public IAcadModelSpaceJCW()
	{
		setProperty("Name", "*Model_Space");
	}
}
