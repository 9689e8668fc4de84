/*
 * A snap rule that pulls its point onto single target points that share its key. preSnap adds
 * every in-range target to a sorted result set shared across rules. The caller picks a winner from
 * that set, sets it with setToSnapTo, and calls completeSnap, which moves the point. filterTargets
 * removes targets that sit exactly on the rule's own point.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.SortedCollection;

public class NonEntityPointToPointSnapRule extends NonEntitySnapRule {
	/**
	 * Target that completeSnap moves the point to. It is set both by preSnap and by setToSnapTo.
	 */
	private SimpleSnapTargetPoint toSnapTo;

	public NonEntityPointToPointSnapRule(String snapKey,
	                                     Point3f worldSnapPointToSet, float minSnapDistance,
	                                     boolean onlyDo2DDistanceCheck, boolean onlyDo2DSnap) {
		super(snapKey, worldSnapPointToSet, minSnapDistance,
				onlyDo2DDistanceCheck, onlyDo2DSnap);
	}

	@Override
	public boolean completeSnap() {
		if (toSnapTo != null) {
			return doSnap(toSnapTo.getWorldSpaceSnapPoint());
		}
		return false;
	}

	/**
	 * The range test may be 2D, but the key added is always the full 3D distance. For example,
	 * with the point at (0,0,0), a target at (3,4,100), minSnapDistance 6 and the 2D check on, the
	 * measured 5 passes, yet the target is added under key √10025 ≈ 100.12.
	 */
	public void preSnap(
			Map<String, Collection<SimpleSnapTargetPoint>> targetPoints,
			SortedCollection<Float, Pair<NonEntityPointToPointSnapRule, SimpleSnapTargetPoint>> snappablePairs) {

		Collection<SimpleSnapTargetPoint> subPoints = targetPoints.get(snapKey);
		if (subPoints != null) {
			for (SimpleSnapTargetPoint targetPoint : subPoints) {
				Point3f targetPoint3f = targetPoint.getWorldSpaceSnapPoint();

				float distance;
				if (onlyDo2DDistanceCheck) {
					Point3f targetPoint3f2D = new Point3f(targetPoint3f.x,
							targetPoint3f.y, 0);
					Point3f snappablePoint2D = new Point3f(
							worldSnapPointToSet.x, worldSnapPointToSet.y, 0);
					distance = targetPoint3f2D.distance(snappablePoint2D);
				} else {
					distance = targetPoint3f.distance(worldSnapPointToSet);
				}
				if (distance < minSnapDistance) {
					// After the loop this holds the last in-range target scanned, not the nearest
					// one, so callers must set the chosen target explicitly.
					toSnapTo = targetPoint;
					snappablePairs.add(targetPoint3f.distance(worldSnapPointToSet),
							new Pair<NonEntityPointToPointSnapRule, SimpleSnapTargetPoint>(this,
									targetPoint));
				}
			}
		}
	}

	public void setToSnapTo(SimpleSnapTargetPoint targetPoint) {
		toSnapTo = targetPoint;
	}

	/**
	 * Replaces the list stored under this rule's key with a new Vector that omits points equal to
	 * the rule's point at tolerance 0. If the key is absent, the map is left unchanged.
	 */
	public void filterTargets(
			Map<String, Collection<SimpleSnapTargetPoint>> targetPoints) {
		Collection<SimpleSnapTargetPoint> subPoints = targetPoints.get(snapKey);
		if (subPoints != null) {
			Collection<SimpleSnapTargetPoint> validPoints = new Vector<SimpleSnapTargetPoint>();
			for (SimpleSnapTargetPoint targetPoint : subPoints) {
				if (!isTargetOccupied(targetPoint, worldSnapPointToSet)) {
					validPoints.add(targetPoint);
				}
			}
			targetPoints.put(snapKey, validPoints);
		}
	}

	private boolean isTargetOccupied(SimpleSnapTargetPoint targetPoint,
	                                 Point3f snapPoint) {
		if (MathUtilities.isSamePoint(
				targetPoint.getWorldSpaceSnapPoint(), snapPoint,0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the target stored by the latest preSnap or setToSnapTo call, typed as the general
	 * SimpleSnapTarget.
	 */
	public SimpleSnapTarget getToSnapTo() {
		return toSnapTo;
	}

}
