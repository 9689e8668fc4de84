/*
 * Holds an entity's computed animation result, a state number and a transform matrix that starts
 * as identity, and cloneTo copies both onto the target entity's aspect.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import javax.vecmath.Matrix4f;

import net.lanmerex.utilities.Utility3D;

public class AnimatedResultAspect implements IceAnimatedResultAspect, IceAspectInitialization, IceAspectCloning {


	IceEntity host;
	private int stateIndex = 0;
	private Matrix4f matrix = Utility3D.getIdentityMatrix4f();

	public AnimatedResultAspect() {}

	@Override
	public int getState() {
		return stateIndex;
	}

	@Override
	public void setState(int state) {
		this.stateIndex = state;
	}

	@Override
	public Matrix4f getMatrix() {
		return matrix;
	}
	
	@Override
	public void setMatrix(Matrix4f matrix) {
		// Copies the values into the existing matrix rather than keeping the caller's object;
		// getMatrix, by contrast, hands out that internal instance, so edits through it change
		// this aspect.
		this.matrix.set(matrix);
	}
	
	@Override
	public void cloneTo(IceEntity newHostEntity) {
		AnimatedResultAspect existingAspect = (AnimatedResultAspect)newHostEntity.findAspect(IceAnimatedResultAspect.class);
		// Reuses the target's aspect, or creates and registers a new one.
		if (existingAspect == null){
			existingAspect = new AnimatedResultAspect();
			((MutableTreeNodeEntity)newHostEntity).putAspect(IceAnimatedResultAspect.class, existingAspect);
		}
		existingAspect.stateIndex = this.stateIndex;
		existingAspect.matrix.set(this.matrix);
	}

	@Override
	public void assignHost(IceEntity hostEntity) {
		this.host = hostEntity;		
	}

	@Override
	public void initialize() {}

}
