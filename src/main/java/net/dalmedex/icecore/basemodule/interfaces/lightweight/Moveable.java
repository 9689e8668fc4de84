package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

/**
 * LightWeightSubComponent does not implement this, so a sub-component joins moves only if its type
 * adds it.
 */
public interface Moveable 
{

	/**
	 * Called when a move is about to begin, this method is responsible
	 *  for allowing the LightWeightSubComponent to abort the move in the event
	 *  the user should not be allowed to move a particular sub component.
	 */
	public boolean handlePreMove(Solution sd, Point3f wpmini, Point3f wpmax, Point3f gripPoint);
	
	
	/**
	 * Returns whether the sub component can manually be dragged in the 2d view
	 */
	public boolean isMove2DAllowed();
	
	
	/**
	 * Takes the same solution that was handed to handlePreMove.
	 */
	public void stopMove2D(Solution sd);
	
}
