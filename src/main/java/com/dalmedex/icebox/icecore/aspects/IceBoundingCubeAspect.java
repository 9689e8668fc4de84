package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.BoundingCube;

/**
 * Also requires IceAspectInitialization, so implementations receive their host through assignHost
 * before initialize runs.
 */
public interface IceBoundingCubeAspect extends IceAspect, IceAspectInitialization
{
	/** @return the collision AABB of this node relative to its local origin. */
	public BoundingCube getBoundingCube();
	/** @param calculation sets the position and scaling of the parent bounding cube 
	 * in order to calculate the children's bounding cube as if it was in that position.
	*/
	public void calculateBoundingCubeMatrix(Matrix4f calculation);
	
	/** needed to alter the location of the XYPlane if the parent was changed. 
	 * It's default behavior sets the new position of the XYPlane to align with the relative position of the its parent
	 */
	public Matrix4f getOnlyTopLevelWorldMatrix();
}
