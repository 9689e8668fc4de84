package net.dalmedex.icecore.basemodule.baseclasses.grips;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;

/**
 * ParametricSnappableGrip calls this on each drag, after registering the point snapper and before
 * the snap manager calculates the snap.
 */
public interface SnapperCommunicator
{
	/**
	 * Inform the communicator that a NonEntityPoint3f is establishing some rules that 
	 * will be used to for snapping the specified hotSpotPoint.  The Snapper isn't full initialized, 
	 * if another rule needs to be established, it should be added to the Snapper passed.
	 * 
	 * @param newSnapper The NonEntityPoint3fSnapper.  Only specific rules are needing to be added to 
	 *  this object.
	 * @param hotSpotPoint The location of the Point to be snapped in 3d space.
	 */
	public void addSnapperRules(NonEntityPoint3fSnapper newSnapper, javax.vecmath.Point3f hotSpotPoint);
}
