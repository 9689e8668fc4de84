/*
 * Animates a single float from a to b. Each interpolate step stores a linear mix of the two in
 * currentValue, and the value snaps exactly to b once the transition is finished.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.Transition;

public final class FloatTransition extends Transition 
{
	float a, b, currentValue;
	
	public FloatTransition(float a, float b, float seconds, AccelerationFunction accelerationFunction) {
		super(seconds, accelerationFunction);
		
		this.a = a;
		this.b = b;
	}
	
	public FloatTransition(float b, float seconds, AccelerationFunction accelerationFunction) {
		this(0f, b, seconds, accelerationFunction);
	}
	
	public FloatTransition(float b) {
		this(0f, b, 0f, null);
	}

	public FloatTransition() {
		this(0f, 0f, 0f, null);
	}
	
	public float getA() {
		return a;
	}

	public void setA(float a) {
		this.a = a;
	}
	
	public float getB() {
		return b;
	}

	public void setB(float b) {
		this.b = b;
	}
	
	/**
	 * Starting from the last computed value avoids a jump when retargeting mid-way; from 0 toward
	 * 10, halfway gives 5, so a new target of 20 runs from 5 to 20.
	 */
	public void startNewTransitionFromCurrent(long currentTime, float seconds, float b) {
		this.a = currentValue;
		this.b = b;
		setSeconds(seconds);
		start(currentTime);
	}
	
	/**
	 * For example, a = 0, b = 10 and time 0.25 gives 2.5.
	 */
	protected void interpolate(float time) {		
		if (isFinished()) 
			this.currentValue = b;
		else 		
			this.currentValue = TransitionMath.lerp(a, b, time);
	}
	
	public float getCurrentValue() {
		return this.currentValue;
	}
}
