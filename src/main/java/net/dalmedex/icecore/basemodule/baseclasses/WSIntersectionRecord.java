/*
 * Records one world-space intersection: a base point with the rotation and ILine at its start and
 * its end. The constructor stores the given references as is, in package-private fields.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;

class WSIntersectionRecord
{
  Point3f basePoint;
  Rotation startRotation;
  ILineInterface startILine;
  Rotation endRotation;
  ILineInterface endILine;

  WSIntersectionRecord(Point3f basePoint, Rotation startRotation, ILineInterface startILine, Rotation endRotation, ILineInterface endILine)
  {
    this.basePoint = basePoint;
    this.startRotation = startRotation;
    this.startILine = startILine;
    this.endRotation = endRotation;
    this.endILine = endILine;
  }
}
