/*
 * Contract for movable entities: a move by x and y, a move with no arguments, a cancel, a
 * fixed-location check, and a pseudo-move that maps a start point and a current point to a result
 * point.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

public interface MoveableInterface {
	public void moveableMove(float x, float y);

	public Vector<Float> initMoveableLocation();

	public EntityObject getParentEntity();

	public EntityObject frameClone(EntityObject cloneFrame);

	public Point3f pseudoMove(Point3f startLocation, Point3f currentLocation);

	public void moveableMove();
	
	public void cancelMove();

	public boolean isFixedLocation();
}
