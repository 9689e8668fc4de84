/*
 * A snap space that covers a line from start to end: a point counts as occupied when
 * MathUtilities.isPointOnLine accepts it within the stored tolerance, with its boolean flag passed
 * as false.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class SimpleOccupiedLineSnapSpace extends SimpleOccupiedSnapSpace {

	private Point3f startPoint;
	private Point3f endPoint;

	public SimpleOccupiedLineSnapSpace(String snapKey, Point3f startPoint, Point3f endPoint, float tolerance) {
		super();
		this.snapKey = snapKey;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.tolerance = tolerance;
	}

	@Override
	public boolean isPointOccupied(Point3f pointToTest) {
		return MathUtilities.isPointOnLine(startPoint, endPoint, pointToTest, false, tolerance);
	}
}
