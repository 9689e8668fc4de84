/*
 * Animates a point from a to b by linear interpolation into one reused currentValue, which becomes
 * an exact copy of b once finished. The endpoints are always stored as copies, and
 * startNewTransitionFromCurrent restarts from wherever the point currently is.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.Transition;

import org.openmali.vecmath2.Point3f;

/**
 * A linear translation between two points
 */
public class PointTransition extends Transition
{
	Point3f a, b;
	
	/**
	 * The same instance is returned by getCurrentValue and is overwritten on each update, so
	 * callers that keep it see it change.
	 */
	final Point3f currentValue = new Point3f();
	
	public PointTransition(Point3f a, Point3f b, float seconds, AccelerationFunction accelerationFunction) {
		super(seconds, accelerationFunction);
		setA(a);
		setB(b);
	}
	
	public PointTransition(Point3f b, float seconds, AccelerationFunction accelerationFunction) {
		this(Point3f.ZERO, b, seconds, accelerationFunction);
	}
	
	public PointTransition(Point3f b) {
		this(Point3f.ZERO, b, 0f, null);
	}

	public PointTransition() {
	    this(Point3f.ZERO, Point3f.ZERO, 0f, null);
	}
	
	public Point3f getA() {
		return a;
	}

	public void setA(Point3f a) {
		// The point is copied so that later changes to the caller's point, or to Point3f.ZERO, do
		// not move the endpoint.
		this.a = new Point3f(a);
	}
	
	public Point3f getB() {
		return b; 
	}

	public void setB(Point3f b) {
		this.b = new Point3f(b);
	}
	
	public void startNewTransitionFromCurrent(long currentTime, float seconds, Point3f b) {
		// setA copies currentValue, so A does not change as interpolate keeps writing into
		// currentValue.
		this.setA(currentValue);
		this.setB(b);
		this.setSeconds(seconds);
		this.start(currentTime);
	}
	
	protected void interpolate(float time) {
		if (isFinished()) 
			currentValue.set(b);
		else
			currentValue.interpolate(a, b, time);
	}
	
	public Point3f getCurrentValue() {
		return this.currentValue;
	}
}
