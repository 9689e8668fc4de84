/*
 * Provides geometry helpers for frame-tool rays. Ray intersection is computed from each ray's
 * start and end points. calculateRayAngle gives a ray's angle in degrees, which adjustPoint then
 * passes to angleMatches to decide whether a point may snap onto a line segment. If no segment
 * matches, the point may snap to the grid instead. Both snaps use the tolerance from
 * getSnapTolerance.
 */
package com.dalmedex.frametool;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.utilities.MathUtilities;

public class FrameToolUtilities {

	private final static double SNAP_TOLERANCE = 4.0;
	
	public static Point3d getRayIntersection(FrameToolRay ray1, FrameToolRay ray2) {
		
		Point3d intersection = MathUtilities.getIntersectionPoint(ray1.getStartPoint(), ray1.getEndPoint(), ray2.getStartPoint(), ray2.getEndPoint(), true, 0.009999999776482582);

		return intersection;
		
	}

	/**
	 * Offsets both direction points by startingPoint and returns the absolute rotation between
	 * them in degrees.
	 */
	public static double calculateRayAngle(Point3d[] rayPoints, Point3d startingPoint) {

		Point3d p1 = new Point3d(startingPoint);
		p1.add(rayPoints[0]);
		Point3d p2 = new Point3d(startingPoint);
		p2.add(rayPoints[1]);
		
		return Math.toDegrees(Math.abs(MathUtilities.calculateRotation(p1, p2)));		
	}

	/**
	 * Works in the XY plane, with z set to zero. The first segment that is both within tolerance
	 * and parallel to the ray wins, so the order of linePoints matters. Arrays with fewer than two
	 * points add no segments.
	 */
	public static Point3f adjustPoint(Point3f pointToTest, List<Point3f[]> linePoints, double testRayAngle) {
		
		Point3d pointToTest3d = new Point3d(pointToTest.x, pointToTest.y, 0);
		
		for (Point3f[] pointArray : linePoints) {
			for (int i = 0; i < pointArray.length - 1; i++) {
				Point3d p1 = new Point3d(pointArray[i].x, pointArray[i].y, 0);
				Point3d p2 = new Point3d(pointArray[i + 1].x, pointArray[i + 1].y, 0);
				
				double angle = Math.toDegrees(Math.abs(MathUtilities.calculateRotation(p1, p2)));
				
				// If the point lies within tolerance of the linear portion defined by p1 -> p2, snap to the line and return.
				if (MathUtilities.calculateDistanceFromPointToLine(new Point3f(pointToTest3d), new Point3f(p1), new Point3f(p2)) <= getSnapTolerance() &&
					
					angleMatches(testRayAngle, angle) // Only accept this point if the ray's angle matches the angle of the line from p1 to p2.
					
					) {

					Point3d pointOnLine = MathUtilities.getClosestPointOnLineToPoint(pointToTest3d, p1, p2);
					
					return new Point3f(pointOnLine);
				}
			}
		}
		
		// If we got to this point, snap to grid
		if (IceBoxMainPanel.gridState) {
			Point3f closestPoint = Ice2DUtilities.getClosestGridPoint(pointToTest);
			
			if (closestPoint != null &&
				closestPoint.distance(pointToTest) <= getSnapTolerance()) {
				
				return new Point3f(closestPoint);
			}
		}
		
		// Returns the caller's own object, not a copy, when nothing snaps.
		return pointToTest;
	}

	/**
	 * Accepts either the line angle or its distance from 180. For example, a line angle of 30 also
	 * matches a ray angle of 150, so a segment matches whichever way it was drawn.
	 */
	public static boolean angleMatches(double testRayAngle, double lineAngle) {
		
		double lineAngleComplement = Math.abs(lineAngle - 180.0);
		
		return MathUtilities.isSameDouble(testRayAngle, lineAngle, 0.009999999776482582) ||
				MathUtilities.isSameDouble(testRayAngle, lineAngleComplement, 0.009999999776482582);
	}

	/**
	 * Scales the base tolerance by the global quality threshold. For example, a threshold of 2
	 * gives a tolerance of 8.
	 */
	public static double getSnapTolerance() {
		return SNAP_TOLERANCE * SnappingRule.qualityTreshold;
	}
}
