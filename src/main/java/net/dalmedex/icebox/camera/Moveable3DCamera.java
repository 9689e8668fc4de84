package net.dalmedex.icebox.camera;

import javax.vecmath.Point3f;

/**
 * Interactive drag contract: call initMoveableLocation first, then pseudoMove or pseudoRotate to
 * preview.
 */
public interface Moveable3DCamera{
	void initMoveableLocation();
	void pseudoMove(Point3f spot, Point3f origSpot);
	void pseudoRotate(Point3f spot, Point3f origSpot, float angleRadians);
}
