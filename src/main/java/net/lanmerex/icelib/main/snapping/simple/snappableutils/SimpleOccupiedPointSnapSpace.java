/*
 * A snap space that covers a single point: a tested point counts as occupied when
 * MathUtilities.isSamePoint matches it against the stored point within the stored tolerance.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class SimpleOccupiedPointSnapSpace extends SimpleOccupiedSnapSpace {
	private Point3f snapPoint;

	public SimpleOccupiedPointSnapSpace(String snapKey, Point3f point3f, float tolerance) {
		super();
		this.snapKey = snapKey;
		this.snapPoint = point3f;
		this.tolerance = tolerance;
	}

	@Override
	public boolean isPointOccupied(Point3f pointToTest) {
		return MathUtilities.isSamePoint(snapPoint, pointToTest, tolerance);
	}
}
