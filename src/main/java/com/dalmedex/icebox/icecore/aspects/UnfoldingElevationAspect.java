/*
 * Keeps the matrix given to the constructor and returns that same reference from
 * getUnfoldingMatrix; nothing reassigns it afterwards.
 */
package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Matrix4f;

/**
 * Holds the matrix used to unfold an elevation.
 */
public class UnfoldingElevationAspect implements IceUnfoldingElevationAspect {
	private Matrix4f unfoldingMatrix;
	
	public UnfoldingElevationAspect(Matrix4f unfoldingMatrix)
	{
		this.unfoldingMatrix = unfoldingMatrix;
	}
	
	@Override
	public Matrix4f getUnfoldingMatrix() {
		return this.unfoldingMatrix;
	}
}
