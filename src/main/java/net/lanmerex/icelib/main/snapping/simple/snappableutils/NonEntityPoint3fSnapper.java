/*
 * Snaps a bare Point3f, with no entity behind it, onto nearby target points or lines by moving
 * that point in place. Rules are registered through the five-argument add methods and kept in a
 * NonEntitySnappablesCollection. calculateSnap first narrows the target pool using every rule's
 * bounding test. It then asks all point-to-point rules for in-range candidates and, only if none
 * of them snaps, all point-to-line rules. The chosen rule copies the target coordinates into the
 * Point3f it was built with, which is the object callers see change.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

public class NonEntityPoint3fSnapper implements SimpleSnapper {
	Point3f pointToSnap = null;
	/**
	 * Rules registered by the five-argument add methods; filtering, occupied-target removal and
	 * both snap passes all iterate over these lists.
	 */
	protected NonEntitySnappablesCollection snappables = new NonEntitySnappablesCollection();

	/**
	 * Rule behind the last point-to-point candidate chosen; when a later pass finds no candidate
	 * this field is not reassigned and keeps the earlier rule.
	 */
	protected NonEntityPointToPointSnapRule lastPointToPointSnap;
	/**
	 * Rule behind the last line candidate chosen; reassigned on every line pass, so it becomes
	 * null when no rule reported a distance.
	 */
	protected NonEntityPointToLineSnapRule lastPointToLineSnap;

	public NonEntityPoint3fSnapper(Point3f p) {
		pointToSnap = p;
	}

	@Override
	public Vector<SimpleSnapTarget> CollectOccupiedTargets(Solution s) {
		return null;
	}

	@Override
	public void addPointToLineSnapRule(String snapKey,
	                                   Point3f worldSpaceSnapPointToSet, Float tolerance, float minSnapDistance) {

	}

	@Override
	public void addPointToLineSnapRule(String snapKey,
	                                   Point3f worldSpaceSnapPointToSet, Float tolerance,
	                                   float minSnapDistance, boolean only2D) {

	}

	/**
	 * The Point3f passed here is the object a successful snap moves. minSnapDistance is a strict
	 * upper bound on the measured distance. only2DDistanceCheck ignores z when measuring, and
	 * only2DSnap leaves z unchanged when moving.
	 */
	public void addPointToLineSnapRule(String snapKey,
	                                   Point3f worldSpaceSnapPointToSet, float minSnapDistance,
	                                   boolean only2DDistanceCheck, boolean only2DSnap) {
		snappables.addPointToLineSnapRule(new NonEntityPointToLineSnapRule(
				snapKey, worldSpaceSnapPointToSet, minSnapDistance,
				only2DDistanceCheck, only2DSnap));
	}

	/**
	 * Same meaning of arguments as the line variant above, but the rule targets single snap points
	 * with the matching key.
	 */
	public void addPointToPointSnapRule(String snapKey,
	                                    Point3f worldSpaceSnapPointToSet, float minSnapDistance,
	                                    boolean only2DDistanceCheck, boolean only2DSnap) {
		snappables.addPointToPointSnapRule(new NonEntityPointToPointSnapRule(
				snapKey, worldSpaceSnapPointToSet, minSnapDistance,
				only2DDistanceCheck, only2DSnap));
	}

	@Override
	public void addPointToLineSnapRule_3DRot(String snapKey,
	                                         Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                         float tolerance, boolean realLocation) {

	}

	@Override
	public void addPointToPlaneSnapRule(String snapKey,
	                                    Point3f worldSpaceSnapPointToSet, Float tolerance,
	                                    float minSnapDistance, boolean only2D) {

	}

	@Override
	public void addPointToPlaneSnapRule_3DRot(String snapKey,
	                                          Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                          float tolerance, boolean realLocation) {

	}

	@Override
	public void addPointToPointSnapRule(String snapKey,
	                                    Point3f worldSpaceSnapPointToSet, Float rotation,
	                                    float minSnapDistance, boolean only2D) {

	}

	@Override
	public void addPointToPointSnapRule_3DRot(String snapKey,
	                                          Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                          float tolerance, boolean realLocation) {

	}

	/**
	 * Point snaps take priority: a line snap is tried only when no point candidate snapped, even
	 * if a line target is closer.
	 */
	@Override
	public boolean calculateSnap(Collection<SimpleSnapTargetCollection> snapPool,
	                             boolean update) {
		// Narrowing first keeps both passes from scanning collections that lie far from every
		// rule's point.
		Collection<SimpleSnapTargetCollection> localPool = filterTargetCollections(snapPool);
		if (tryPointToPointSnap(localPool)) {
			return true;
		}
		if (tryPointToLineSnap(localPool)) {
			return true;
		}
		return false;
	}

	/**
	 * Each rule filters the output of the previous one, so a collection survives only if it passes
	 * every rule's bounding test. For example, with two rules and a collection near only the
	 * first, that collection is dropped. With no rules registered, the incoming pool object is
	 * returned unchanged.
	 */
	public Collection<SimpleSnapTargetCollection> filterTargetCollections(
			Collection<SimpleSnapTargetCollection> snapPool) {
		Collection<NonEntitySnapRule> snaps = new ArrayList<NonEntitySnapRule>();
		// Point rules and line rules share the base-class filter, so they are merged into one list
		// before the loop.
		snaps.addAll(snappables.getPointSnaps());
		snaps.addAll(snappables.getLineSnaps());
		for (NonEntitySnapRule snap : snaps) {
			snapPool = snap.filterTargetCollections(snapPool);
		}
		return snapPool;
	}

	@Override
	public TransformableEntity getEntity() {
		return null;
	}

	@Override
	public SimpleSnappablesCollection getSnappablesCollection() {
		return null;
	}

	@Override
	public void mergeSnappingForEntity(SimpleSnapper opposingSnapper) {

	}

	/**
	 * Mutates the collections' own point maps: for each collection, every point rule replaces the
	 * list under its key with one that lacks points exactly equal to the rule's own point
	 * (tolerance 0). Line targets are left untouched.
	 */
	@Override
	public void removeCurrentlyOccupiedTargets(
			Collection<SimpleSnapTargetCollection> snapPool) {
		for (SimpleSnapTargetCollection collection : snapPool) {
			for (NonEntityPointToPointSnapRule rule : snappables
					.getPointSnaps()) {
				rule.filterTargets(collection.getWorldSpaceSnapPoints());
			}
		}
	}

	@Override
	public void undoLastSnap() {

	}

	@Override
	public void undoLastSnap(boolean x) {

	}

	/**
	 * Every point rule adds each in-range target from every collection into one SortedCollection
	 * keyed by distance. The first entry of that collection picks both the rule and the target to
	 * snap to.
	 */
	private boolean tryPointToPointSnap(
			Collection<SimpleSnapTargetCollection> snapPool) {
		// Pairs keep the rule together with its target, because several rules can add candidates
		// to the same result set.
		SortedCollection<Float, Pair<NonEntityPointToPointSnapRule, SimpleSnapTargetPoint>> results = new SortedCollection<Float, Pair<NonEntityPointToPointSnapRule, SimpleSnapTargetPoint>>();
		for (SimpleSnapTargetCollection collection : snapPool) {
			for (NonEntityPointToPointSnapRule rule : snappables
					.getPointSnaps()) {
				rule
						.preSnap(collection.getWorldSpaceSnapPoints(),
								results);
			}
		}
		Pair<NonEntityPointToPointSnapRule, SimpleSnapTargetPoint> best = results
				.getFirstValue();
		if (best != null) {
			lastPointToPointSnap = best.first;
			if (lastPointToPointSnap != null) {
				// Needed because preSnap leaves each rule's stored target on the last in-range
				// point it scanned, which need not be the chosen one.
				lastPointToPointSnap.setToSnapTo(best.second);
				return lastPointToPointSnap.completeSnap();
			}
		}
		return false;
	}

	/**
	 * Each rule reports one best distance per collection it has lines for, and that distance is
	 * the key in the results. completeSnap then moves the point to the target the rule stored
	 * during its preSnap calls.
	 */
	private boolean tryPointToLineSnap(
			Collection<SimpleSnapTargetCollection> snapPool) {
		SortedCollection<Float, NonEntityPointToLineSnapRule> results = new SortedCollection<Float, NonEntityPointToLineSnapRule>();
		for (SimpleSnapTargetCollection collection : snapPool) {
			for (NonEntityPointToLineSnapRule rule : snappables.getLineSnaps()) {
				Float distance = rule.preSnap(collection
						.getWorldSpaceSnapLines());
				// A null distance means the rule had no lines under its key, or none within range,
				// in this collection.
				if (distance != null) {
					results.add(distance, rule);
				}
			}
		}
		lastPointToLineSnap = results.getFirstValue();
		if (lastPointToLineSnap != null) {
			return lastPointToLineSnap.completeSnap();
		}
		return false;
	}

	@Override
	public void addPointToLineSnapRule(String snapKey,
	                                   Point3f worldSpaceSnapPointToSet, Float tolerance,
	                                   float minSnapDistance, boolean only2D,
	                                   boolean getOtherSideOfLine, boolean radiate) {

	}

	@Override
	public void addPointToLineSnapRule_3DRot(String snapKey,
	                                         Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                         float tolerance, boolean realLocation, boolean only2D,
	                                         boolean getOtherSideOfLine) {

	}

	@Override
	public void addPointToPointSnapRule(String snapKey,
	                                    Point3f worldSpaceSnapPointToSet, Float rotation,
	                                    float minSnapDistance, boolean only2D,
	                                    boolean getOtherSideOfLine) {

	}

	@Override
	public void addPointToPointSnapRule(String snapKey,
	                                    Point3f worldSpaceSnapPointToSet, Float rotation,
	                                    float minSnapDistance, boolean only2D,
	                                    boolean getOtherSideOfLine, boolean radiate) {

	}

	@Override
	public void drawSimpleSnapDebug(Graphics2D g2, Render2D renderer) {

	}

	@Override
	public void addPointToPlaneSnapRule(String snapKey,
	                                    Point3f worldSpaceSnapPointToSet, Float tolerance,
	                                    float minSnapDistance, boolean only2D, boolean getOtherSideOfLine,
	                                    boolean radiate) {

	}

	@Override
	public void addPointToPlaneSnapRule_3DRot(String snapKey,
	                                          Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                          float tolerance, boolean realLocation, boolean only2D,
	                                          boolean getOtherSideOfLine) {

	}

	@Override
	public void addPointToPointSnapRule_3DRot(String snapKey,
	                                          Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                          float tolerance, boolean realLocation, boolean only2D,
	                                          boolean getOtherSideOfLine) {

	}

	@Override
	public boolean shouldDrawSnappable() {
		return false;
	}

	@Override
	public SimplePointToPointSnapRule getLastPointSnapRule() {
		return null;
	}

	/**
	 * The update flag is passed as false. A non-null, freshly built MovementAidResult signals that
	 * a snap happened, and null signals that none did.
	 */
	@Override
	public MovementAidResult calculateSnapWithResult(
			Collection<SimpleSnapTargetCollection> snapPool) {
		if (calculateSnap(snapPool, false)) {
			return new MovementAidResult();
		}
		return null;
	}

	@Override
	public void addPointToLineSnapRule(String snapKey,
	                                   Point3f worldSpaceSnapPointToSet, Float tolerance,
	                                   float minSnapDistance, boolean only2D,
	                                   boolean getOtherSideOfLine, boolean radiate, boolean sticky,
	                                   float radius) {

	}

	@Override
	public void addPointToLineSnapRule_3DRot(String snapKey,
	                                         Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                         float tolerance, boolean realLocation, boolean only2D,
	                                         boolean getOtherSideOfLine, boolean sticky, float radius) {

	}

	@Override
	public void addPointToPlaneSnapRule(String snapKey,
	                                    Point3f worldSpaceSnapPointToSet, Float tolerance,
	                                    float minSnapDistance, boolean only2D, boolean getOtherSideOfLine,
	                                    boolean radiate, boolean sticky, float radius) {

	}

	@Override
	public void addPointToPlaneSnapRule_3DRot(String snapKey,
	                                          Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                          float tolerance, boolean realLocation, boolean only2D,
	                                          boolean getOtherSideOfLine, boolean sticky, float radius) {

	}

	@Override
	public void addPointToPointSnapRule(String snapKey,
	                                    Point3f worldSpaceSnapPointToSet, Float tolerance,
	                                    float minSnapDistance, boolean only2D, boolean getOtherSideOfLine,
	                                    boolean radiate, boolean sticky, float radius) {

	}

	@Override
	public void addPointToPointSnapRule_3DRot(String snapKey,
	                                          Point3f worldSpaceSnapPointToSet, Vector3f rotationVector,
	                                          float tolerance, boolean realLocation, boolean only2D,
	                                          boolean getOtherSideOfLine, boolean sticky, float radius) {

	}

}
