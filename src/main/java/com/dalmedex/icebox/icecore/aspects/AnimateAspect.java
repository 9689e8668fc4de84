/*
 * Keeps an entity's animation state: a state index cycling through maxStates values, an optional
 * TransformAnimation run by animate(), and a gate based on time and a key. advanceState moves the
 * index and stamps lastAnimateTime, which allowToAnimate then measures against a threshold. setKey
 * and resetKey claim and release the gate under keyLock. cloneTo copies the state onto another
 * entity's aspect.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.engine3d.animation.TransformAnimation;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class AnimateAspect implements IceAnimateAspect, IceAspectInitialization, IceAspectCloning {

	private IceEntity host;
	private TransformAnimation transformAnimation;
	private int stateIndex = 0;
	/**
	 * Number of states the index wraps over; the forward step divides by it, so it must be
	 * positive.
	 */
	private int maxStates = 2;

	private long lastAnimateTime = 0;
	
	private long key = -1;
	private long keyTimeStamp = -1;
	private Object keyLock = new Object();

	public AnimateAspect() {}

	public AnimateAspect(int maxStates) {
		this.maxStates = maxStates;
	}

	@Override
	public void advanceState() {
		advanceState(false);
	}

	@Override
	public void advanceState(boolean reverse) {
		if (!reverse) {
			this.stateIndex = (stateIndex + 1) % maxStates;
		}else {
			// Reverse step wraps below zero: with maxStates 2, index 0 becomes -1, then 1.
			this.stateIndex--;
			if (this.stateIndex < 0 ) {
				this.stateIndex += maxStates;
			}
		}
		lastAnimateTime = System.currentTimeMillis();
	}

	@Override
	public int getState() {
		return stateIndex;
	}

	public void addTransformAnimation(long time, double deceleration, Point3f endLocation, Point3f endAngle) {
		transformAnimation = new TransformAnimation(time, deceleration, endLocation, (Quat4f)null, (Vector3f)null, endAngle,
			(Quat4f)null, (Vector3f)null);
	}

	public void setTransformAnimation(TransformAnimation transformAnimation) {
		this.transformAnimation = transformAnimation;
	}

	public void animate() {
		if(transformAnimation != null) transformAnimation.animate();
	}

	@Override
	public void cloneTo(IceEntity newHostEntity) {
		// Reuses an aspect already on the target, or else creates one and registers it, which
		// needs a MutableTreeNodeEntity target; the target's key fields are left as they are.
		AnimateAspect existingAspect = (AnimateAspect)newHostEntity.findAspect(IceAnimateAspect.class);
		if (existingAspect == null){
			existingAspect = new AnimateAspect();
			((MutableTreeNodeEntity)newHostEntity).putAspect(IceAnimateAspect.class, existingAspect);
		}
		
		if (this.transformAnimation != null){
			existingAspect.setTransformAnimation(this.transformAnimation.copy());
		}
		
		existingAspect.stateIndex = this.stateIndex;
		existingAspect.maxStates = this.maxStates;
		existingAspect.lastAnimateTime = this.lastAnimateTime;
	}

	@Override
	public void assignHost(IceEntity hostEntity) {
		this.host = hostEntity;
	}

	@Override
	public void initialize() {}

	@Override
	public boolean allowToAnimate(float seconds_threshold, long animationKey) {
		long currentTime = System.currentTimeMillis();

		// Passes only once more than seconds_threshold has gone by since the last advance, e.g. a
		// threshold of 0.5 with 800 ms elapsed gives 0.8 > 0.5.
		if ((currentTime - lastAnimateTime) * 0.001 > seconds_threshold) {
			//Reset this if key is more than 15 seconds old
			synchronized(keyLock) {
				if(key == -1 || keyTimeStamp == -1) return true;
				// A key set within the last 15 seconds admits only that same key; an older key is
				// cleared and the call allowed.
				if((currentTime - keyTimeStamp) * 0.001 < 15) {
					if(key == animationKey) return true;
					else return false;
				} else {
					resetKey();
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public long getLastAnimationTime() {
		return lastAnimateTime;
	}

	@Override
	public void setKey(long key) {
		synchronized(keyLock) {
			this.key = key;
			keyTimeStamp = System.currentTimeMillis();
		}
	}
	
	@Override
	public void resetKey() {
		synchronized(keyLock) {
			key = -1;
			keyTimeStamp = -1;
		}
	}
}
