package net.dalmedex.icecore.basemodule.interfaces;

import java.awt.Graphics2D;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.ui.Editor2DPanel;

public interface Moveable {
	/**
	 * Values for the pointToMove argument of moveableMove, selecting the start point, the end
	 * point or both.
	 */
	public static final int BOTH_POINTS = -1;
	public static final int START_POINT = 0;	
	public static final int END_POINT = 1;	
	
	/** Move a point.
	 * @param delta distance to move.
	 * @param distanceFromStart .
	 * @param pointToMove
	 */
	public void moveableMove(float delta, float distanceFromStart, int pointToMove);
	
	/** 
	 *  <!-- isInCMFrame-->
	 * @return true if in cosmetic modification frame, false otherwise.
	 */
	public boolean isInCMFrame();

	/** draw the distance text along with the leader lines.
	 * 
	 * @param g
	 * @param editor
	 */
	public abstract void drawDistanceText( Graphics2D g, Editor2DPanel editor) ;

	/**
	 * Gives which of these point values p corresponds to.
	 */
	public int getWhichMovingPoint(Point3f p);
	
}
