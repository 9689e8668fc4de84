package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.ArrayList;

import javax.vecmath.Point3d;

/**
 * Consecutive pairs of points in the list each define one infinite line.
 */
public interface OrthoSnappable {
	
	/**
	 * Gets a list of points that represent the ortho lines.
	 * 
	 * @return A list of points that represent the ortho lines.
	 */
	public ArrayList<Point3d> getPotentialOrthoSnapLines();
	
	/**
	 * Gets the threshold necessary to snap to one of this object's ortho lines.
	 * 
	 * @return The threshold necessary to snap to one of this object's ortho lines.
	 */
	public double getThresholdDistanceToOrthoSnap();
}
