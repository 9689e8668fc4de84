/*
 * Base for regions that mark snap targets as taken. Subclasses decide whether a point is occupied.
 * removeCurrentlyOccupiedTargetSnapPoints deletes the occupied target points stored under this
 * space's key from a target collection's own lists.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;

public abstract class SimpleOccupiedSnapSpace {
	protected String snapKey;

	protected float tolerance;

	public abstract boolean isPointOccupied(Point3f pointToTest);

	public void removeCurrentlyOccupiedTargetSnapPoints(SimpleSnapTargetCollection snapTargetCollection) {
		Collection<SimpleSnapTargetPoint> targetPointsForKey = snapTargetCollection.getWorldSpaceSnapPoints().get(snapKey);
		Collection<SimpleSnapTargetPoint> occupiedPoints = new Vector<SimpleSnapTargetPoint>();
		if(targetPointsForKey!=null){
			for (SimpleSnapTargetPoint targetPoint:targetPointsForKey) {
				if(isPointOccupied(targetPoint.getWorldSpaceSnapPoint())) {
					occupiedPoints.add(targetPoint);
				}
			}
			// Occupied points are collected first and removed afterwards, because removing from
			// the list while iterating it would break the loop. This edits the collection's own
			// list in place and leaves other keys untouched.
			targetPointsForKey.removeAll(occupiedPoints);
		}
	}
}
