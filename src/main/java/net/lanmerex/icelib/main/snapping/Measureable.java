/*
 * Lets an object supply a Vector of points through getDimensionPoints.
 */
package net.lanmerex.icelib.main.snapping;

import java.util.Vector;

import javax.vecmath.Point3f;

public interface Measureable
{
	public Vector<Point3f> getDimensionPoints();
}
