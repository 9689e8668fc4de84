/*
 * Base for snap rules bound to a bare Point3f. It holds the rule's key, the point it moves, its
 * range and its 2D flags. doSnap writes target coordinates into that shared point, and
 * filterTargetCollections gives a coarse distance test on whole target collections.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.utilities.MathUtilities;

public abstract class NonEntitySnapRule {
	protected String snapKey;
	protected Point3f worldSnapPointToSet;
	protected float minSnapDistance;
	protected boolean onlyDo2DDistanceCheck = false;
	protected boolean onlyDo2DSnap = false;
	
	/**
	 * Extra padding added to each collection's bounding size in the coarse filter.
	 */
	public static final float TARGET_GROUP_SNAP_DISTANCE_FLOAT = 5.0f;

	public NonEntitySnapRule(String snapKey, Point3f worldSnapPointToSet,
	                         float minSnapDistance, boolean onlyDo2DDistanceCheck,
	                         boolean onlyDo2DSnap) {
		super();
		this.snapKey = snapKey;
		this.worldSnapPointToSet = worldSnapPointToSet;
		this.minSnapDistance = minSnapDistance;
		this.onlyDo2DDistanceCheck = onlyDo2DDistanceCheck;
		this.onlyDo2DSnap = onlyDo2DSnap;
	}

	/**
	 * Mutates the Point3f passed to the constructor, so every holder of that object sees the move.
	 * x and y are always copied, and z is copied only when 2D snapping is off. The method returns
	 * false only when the point is null.
	 */
	public boolean doSnap(Point3f targetPoint3f) {
		if (worldSnapPointToSet != null) {
			worldSnapPointToSet.x = targetPoint3f.x;
			worldSnapPointToSet.y = targetPoint3f.y;
			if (!onlyDo2DSnap) {
				worldSnapPointToSet.z = targetPoint3f.z;
			}
			return true;
		} else {
			return false;
		}
	}

	public abstract boolean completeSnap();

	/**
	 * Keeps a collection when the 3D distance from the rule's point to its centre is below
	 * boundingSize + minSnapDistance + 5. For example, a bounding size of 20 and a range of 10
	 * give a threshold of 35: a distance of 34 is kept and 35 is dropped. The result is a new
	 * list, and the input is not changed.
	 */
	public Collection<SimpleSnapTargetCollection> filterTargetCollections(
			Collection<SimpleSnapTargetCollection> snapPool) {

		Collection<SimpleSnapTargetCollection> filteredSnapPool = new ArrayList<SimpleSnapTargetCollection>();
		for (SimpleSnapTargetCollection wkt : snapPool) {
			float calculatedDistance = MathUtilities
					.calculateLength(worldSnapPointToSet, wkt.getCenterPoint());
			if (calculatedDistance < wkt.getBoundingSize() + minSnapDistance + TARGET_GROUP_SNAP_DISTANCE_FLOAT) {
				filteredSnapPool.add(wkt);
			}
		}
		return filteredSnapPool;
	}
}
