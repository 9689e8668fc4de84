// Stand-in for the JacoZoom wrappers generated over the AutoCAD Architecture type library
// (jcw.AecXArchBase). No CAD host is reached: the interface of a stand-in object that keeps what is set on it.
package jcw.AecXArchBase;

import jcw.AutoCAD.IAcadEntity;

public interface IAecWall extends IAcadEntity
{
}
