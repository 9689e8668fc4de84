/*
 * Declares an aspect contract that pairs a per-child matrix setter and getter for intersections
 * with a setter and getter for a single first-child world-inverse matrix.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4f;

public interface IceUnfoldableElevationAspect extends IceAspect {
	
	public Matrix4f getMatrixForIntersection(IceEntity child);
	
	public void putIntersectionMatrix(IceEntity child, Matrix4f matrix);
	
	public void storeFirstChildWorldInverse(Matrix4f matrix);
	
	public Matrix4f getFirstChildWorldInverse();

}
