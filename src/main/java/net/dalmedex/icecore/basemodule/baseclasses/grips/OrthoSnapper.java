/*
 * Snaps a point onto the nearest ortho line an OrthoSnappable supplies, or returns null when no
 * line is within its threshold.
 */
package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import net.lanmerex.utilities.MathUtilities;

public class OrthoSnapper {
	
	public Point3d orthoSnap(Point3d point, boolean boundToZ, OrthoSnappable obj) {
		Point3d snapPt = null;
		ArrayList<Point3d> snapPoints;
		double threshold, d;
		double closestDist = Double.POSITIVE_INFINITY;
		
		snapPoints = obj.getPotentialOrthoSnapLines();
		threshold = obj.getThresholdDistanceToOrthoSnap();
		
		// find closest ortho snap point
		for(int i=0; i<snapPoints.size()-1; i+=2) {
			// Points are read in pairs, one line per pair; an odd trailing point is skipped.
			Point3d lineStart = snapPoints.get(i);
			Point3d lineEnd = snapPoints.get(i+1);
			// This writes into the caller's point, which keeps the last line's z.
			if(boundToZ) {
				point.z = lineStart.z;
			}
			d = MathUtilities.distancePointToInfiniteLine(point, lineStart, lineEnd);
			if(d<=threshold && d<closestDist) {
				closestDist = d;
				snapPt = MathUtilities.getClosestPointOnLineToPoint(point, lineStart, lineEnd);
			}
		}
		return snapPt;
	}
}
