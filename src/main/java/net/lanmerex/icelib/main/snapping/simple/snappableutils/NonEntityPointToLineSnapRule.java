/*
 * A snap rule that pulls its point onto target lines that share its key. preSnap measures every
 * such line, records the nearest in-range candidate point and returns its distance. completeSnap
 * then moves the rule's point there through doSnap.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetLine;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.SortedCollection;

public class NonEntityPointToLineSnapRule extends NonEntitySnapRule {

	/**
	 * Target line and the point on it picked by the latest preSnap call; that call sets it to null
	 * when nothing under the key was in range.
	 */
	private Pair<SimpleSnapTargetLine, Point3f> toSnapTo;

	public NonEntityPointToLineSnapRule(String snapKey,
	                                    Point3f worldSnapPointToSet, float minSnapDistance,
	                                    boolean onlyDo2DDistanceCheck, boolean onlyDo2DSnap) {
		super(snapKey, worldSnapPointToSet, minSnapDistance,
				onlyDo2DDistanceCheck, onlyDo2DSnap);
	}

	/**
	 * For each line, the perpendicular point is used when the distance to the line is within
	 * range. Otherwise the start point is tried, and only then the end point. The method returns
	 * the smallest recorded distance, or null when the key is absent from the map or no line
	 * qualifies.
	 */
	public Float preSnap(Map<String, Collection<SimpleSnapTargetLine>> targetLines) {
		Collection<SimpleSnapTargetLine> subLines = targetLines.get(snapKey);
		if (subLines != null) {
			SortedCollection<Float, Pair<SimpleSnapTargetLine, Point3f>> tempLines = new SortedCollection<Float, Pair<SimpleSnapTargetLine, Point3f>>();
			for (SimpleSnapTargetLine line : subLines) {
				Point3f startPoint3f = line.getWorldSpaceStartSnapPoint();
				Point3f endPoint3f = line.getWorldSpaceEndSnapPoint();
				float distance = MathUtilities
						.calculateDistanceFromPointToLine(worldSnapPointToSet,
								startPoint3f, endPoint3f,
								onlyDo2DDistanceCheck);

				if (distance < minSnapDistance) {
					Point3f returnPoint = MathUtilities
							.getPerpendicularPoint(worldSnapPointToSet,
									startPoint3f, endPoint3f);
					tempLines.add(distance, new Pair<SimpleSnapTargetLine, Point3f>(
							line, returnPoint));
				} else {
					// fall back to the line's end points
					Float distanceToStart = calculateDistanceFromPointToPoint(
							worldSnapPointToSet, startPoint3f,
							onlyDo2DDistanceCheck);
					if (distanceToStart < minSnapDistance) {
						tempLines.add(distanceToStart, new Pair<SimpleSnapTargetLine, Point3f>(
								line, new Point3f(startPoint3f)));
					} else {
						Float distanceToEnd = calculateDistanceFromPointToPoint(
								worldSnapPointToSet, endPoint3f,
								onlyDo2DDistanceCheck);
						if (distanceToEnd < minSnapDistance) {
							tempLines.add(distanceToEnd, new Pair<SimpleSnapTargetLine, Point3f>(
									line, new Point3f(endPoint3f)));
						}
					}
				}
			}
			toSnapTo = tempLines.getFirstValue();
			Float lowestDistance = tempLines.getFirstKey();
			if (lowestDistance != null) {
				return lowestDistance;
			}
		}
		return null;
	}

	/**
	 * With the 2D flag set, both points are projected onto z = 0, so a difference in height does
	 * not count. The Float.MAX_VALUE start value is overwritten on both branches.
	 */
	private float calculateDistanceFromPointToPoint(Point3f centralPoint,
	                                                Point3f otherPoint, boolean only2DDistanceCheck) {
		float distance = Float.MAX_VALUE;
		if (only2DDistanceCheck) {
			Point3f c = new Point3f(centralPoint.x, centralPoint.y, 0);
			Point3f o = new Point3f(otherPoint.x, otherPoint.y, 0);
			distance = c.distance(o);
		} else {
			distance = centralPoint.distance(otherPoint);
		}
		return distance;
	}

	/**
	 * Returns false when the last preSnap call found no candidate, and the point is not moved.
	 */
	@Override
	public boolean completeSnap() {
		if (toSnapTo != null) {
			return doSnap(toSnapTo.second);
		}
		return false;
	}

	public Pair<SimpleSnapTargetLine, Point3f> getToSnapTo() {
		return toSnapTo;
	}
}
