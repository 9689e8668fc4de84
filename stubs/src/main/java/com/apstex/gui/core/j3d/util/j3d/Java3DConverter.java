// Stand-in for the apstex IFC toolbox (com.apstex.gui.core.j3d.util.j3d): turns a triangle solid into a
// shape. A solid without faces (the only kind the stand-in has) gives no shape (null).
package com.apstex.gui.core.j3d.util.j3d;

import com.apstex.gm3d.core.TriSolid;
import com.apstex.javax.media.j3d.Shape3D;

public class Java3DConverter
{
	public static Shape3D createShape(TriSolid solid)
	{
		return null;
	}
}
