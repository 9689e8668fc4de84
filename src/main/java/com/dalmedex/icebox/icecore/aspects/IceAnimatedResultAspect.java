package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Matrix4f;

/**
 * Describes the storage of an animated position.
 */
public interface IceAnimatedResultAspect extends IceAspect {
	
	/**
	 * @return	The int value from within the IceEntity storing the animation position.
	 */
	public int getState();
	
	/**
	 * @param state	The state you wish to set.
	 */
	public void setState(int state);
	
	/**
	 * @return	The translation supplied to the animated result.
	 */
	public Matrix4f getMatrix();
	
	/**
	 * @param matrix	The matrix you wish to set
	 */
	public void setMatrix(Matrix4f matrix);
}
