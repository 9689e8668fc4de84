package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;

/**
 *  Snappable is a interface for a Grip that snaps to target lines.
 *
 */
public interface snappableGrip
{
	/**
	 * Adds a new PointTNLine Snap Rule to the grip.  
	 * 
	 * @param key The Lookup key for the Line Container
	 * @param minSnapDist Minimum distance in which snapping should take place.
	 */
	public void addPointToLineSnapRule(String key, float minSnapDist);
	
	/**
	 * ParametricSnappableGrip returns null when no target line is in range, and callers then keep
	 * the unsnapped point.
	 */
	public javax.vecmath.Point3f calcualteSnap(javax.vecmath.Point3f point,
			Collection<net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection> allTargets);
}
