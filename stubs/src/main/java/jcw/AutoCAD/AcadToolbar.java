// Stand-in for the JacoZoom wrappers generated over the AutoCAD type library (jcw.AutoCAD).
// No CAD host is reached: the object keeps what is set on it and gives it back; nothing is sent.
package jcw.AutoCAD;

import jcw.AutoCAD.jcw.IAcadToolbarJCW;

public class AcadToolbar extends IAcadToolbarJCW
{
}
