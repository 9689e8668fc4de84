package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.Transition;

import org.xith3d.scenegraph.Transform3D;

/**
 * A spherical linear transition between two Transform3D
 * 
 * This interpolation uses the quaternion of the Transform3D to interpolate. All we do is find between the 
 * two quaternions that we have based on the point in time of the animation from 0f to 1f.
 */
public class TransformTransition extends Transition 
{
	Transform3D a, b;
	
	/**
	 * This is reused on every update and overwritten each time.
	 */
	final Transform3D currentValue = new Transform3D();
	
	/**
	 * Create a new transform transition using the endpoints and the seconds for the duration
	 *  
	 * @param a
	 * @param b
	 * @param seconds
	 */
	public TransformTransition(Transform3D a, Transform3D b, float seconds, AccelerationFunction accelerationFunction) {
		super(seconds, accelerationFunction);
		setA(a);
		setB(b);
	}
	
	/**
	 * Create a new transform transition with the beginning as the identity and the endpoint as b
	 * with the duration as seconds
	 * 
	 * @param b
	 * @param seconds
	 */
	public TransformTransition(Transform3D b, float seconds, AccelerationFunction accelerationFunction) {
		this(Transform3D.IDENTITY, b, seconds, accelerationFunction);
	}
	
	/**
	 * Create a new transform transition that goes from the identity to b with no time
	 * 
	 * @param b
	 */
	public TransformTransition(Transform3D b) {
		this(Transform3D.IDENTITY, b, 0f, null);
	}

	/**
	 * Create a transition that starts and ends at the identity with no seconds so it can be set
	 * later
	 */
	public TransformTransition() {
	    this(Transform3D.IDENTITY, Transform3D.IDENTITY, 0f, null);
	}
	
	public Transform3D getA() {
		return a;
	}

	public void setA(Transform3D a) {
		// The copy keeps Transform3D.IDENTITY and the caller's transform from being changed
		// through a or b.
		this.a = new Transform3D(a);
	}
	
	public Transform3D getB() {
		return b;
	}

	public void setB(Transform3D b) {
		this.b = new Transform3D(b);
	}
	
	public void startNewTransitionFromCurrent(long currentTime, float seconds, Transform3D b) {
		// The current value is copied, so later updates do not move the new start.
		this.setA(currentValue);
		this.setB(b);
		this.setSeconds(seconds);
		this.start(currentTime);
	}
	
	protected void interpolate(float time) {
		if (isFinished()) 
			currentValue.set(b);
		else 
			TransitionMath.slerpTransforms(a, b, currentValue, time);
	}
	
	/**
	 * This returns the reused instance, which the next update overwrites.
	 */
	protected Transform3D getCurrentValue() {
		return currentValue;
	}
}
