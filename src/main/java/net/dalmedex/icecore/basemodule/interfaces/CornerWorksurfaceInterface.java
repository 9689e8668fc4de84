package net.dalmedex.icecore.basemodule.interfaces;

import java.util.TreeSet;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;

/**
 * Corner worksurface with two arms. Arm.ONE and Arm.TWO select one of them, and each arm has its
 * own set of lengths.
 */
public interface CornerWorksurfaceInterface extends WorksurfaceInterface
{	
	public abstract boolean isSuppressed(Arm arm);
	/**
	 * TreeSet orders these strings as text, not as numbers, so "100" sorts before "20".
	 */
	public abstract TreeSet<String> getPossibleArm1Lengths();
	public abstract TreeSet<String> getPossibleArm2Lengths();
	/**
	 * Symmetric lengths come back as plain floats, unlike the per-arm string sets.
	 */
	public abstract float[] getPossibleSymmetricLengths();
	public abstract SupportEntityInterface getCornerSupport();
	public abstract boolean isCornerCuttable(Vector cutLines);
	public abstract void addToCutSolutionSuper(Vector cutLines, Vector cutTargets, Solution solution, boolean merged);
	
	/**
	 * This returns true if a corner worksurface has a depth of 48
	 */
	public abstract boolean is48Worksurface();
	
	/**
	 * The getWidth parameter is really the width of the A part of the corner.  The width of the B part is precalculated
	 * because this dimension has never changed depending on depths.  What does change depending on depths is the outer radius
	 * of the corner which is determined by the depths of the A part and B part.  Things I think could scew this up:
	 * 	--Messing with the worksurface depths in a corner --> this is handled.  Height changes don't matter for what we are doing here.
	 *  --Messing with scallops --> I don't know whaaaaat going to happen if you change the scollop radius in a corner
	 */
	public abstract float getWidthB();
}
