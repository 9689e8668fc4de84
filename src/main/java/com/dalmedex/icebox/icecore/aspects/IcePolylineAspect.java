/*
 * Declares polyline setup: points as an ArrayList of double-precision Point3d, a side of line from
 * BasicPolylineAspect, and a closed-loop flag.
 */
package com.dalmedex.icebox.icecore.aspects;

import java.util.ArrayList;

import javax.vecmath.Point3d;

public interface IcePolylineAspect extends IceAspect {

  public void setPolylinePoints(ArrayList< Point3d > pointList);

  public void setSideOfLine(BasicPolylineAspect.SideOfLine sideOfLine);

  public void setClosedLoop(boolean isClosedLoop);

}
