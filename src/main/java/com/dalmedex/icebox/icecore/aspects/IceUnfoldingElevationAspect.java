/*
 * Declares an aspect contract that supplies a single unfolding matrix.
 */
package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Matrix4f;

public interface IceUnfoldingElevationAspect extends IceAspect {

	public Matrix4f getUnfoldingMatrix();
}
