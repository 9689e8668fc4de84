package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;

import org.openmali.vecmath2.Point3f;

public class AngleTransition extends PointTransition 
{
	private final static float TWO_PI = (float)(Math.PI * 2d);
	
	boolean shortest;
	
	public AngleTransition(Point3f a, Point3f b, float seconds, AccelerationFunction accelerationFunction, boolean shortest) {
		super(a, b, seconds, accelerationFunction);
		
		// The super constructor has already run setA and setB while shortest was still false, so
		// B is adjusted here for the shortest transition.
		setShortest(shortest);
		if (shortest)
			adjustAnglesForShortestTransition();
	}
	
	public AngleTransition(Point3f b, float seconds, AccelerationFunction accelerationFunction) {
		this(Point3f.ZERO, b, seconds, accelerationFunction, true);
	}
	
	public AngleTransition(Point3f b) {
		this(Point3f.ZERO, b, 0f, null, true);
	}

	public AngleTransition() {
	    this(Point3f.ZERO, Point3f.ZERO, 0f, null, true);
	}
	
	
	public AngleTransition(boolean shortest) {
	    this(Point3f.ZERO, Point3f.ZERO, 0f, null, shortest);
	}
	
	/**
	 * True if you want to use the shortest direction between angles
	 * 
	 * @param shortest
	 */
	private void setShortest(boolean shortest) {
		this.shortest = shortest;
	}
	
	public void setA(Point3f a) {
		super.setA(a);
		modulateRange(this.a);
	}

	public void setB(Point3f b) {
		super.setB(b);
		modulateRange(this.b);
		// With shortest, B is adjusted against the current A, so A must be set before B. Setting
		// A alone afterwards leaves B unadjusted.
		if (shortest)
			adjustAnglesForShortestTransition();
	}
	
	private void modulateRange(Point3f angles) {
		
		// Angles are only wrapped into [0, 2*PI) when the shortest transition is used
		if (shortest) {
			angles.x(convertAngleToUnitAngle(angles.x()));
			angles.y(convertAngleToUnitAngle(angles.y()));
			angles.z(convertAngleToUnitAngle(angles.z()));
		}
	}
	
	private float convertAngleToUnitAngle(float angle) {
		float output = angle/TWO_PI;
		
		// This wraps the angle into [0, 2*PI). For -PI/2: -0.25, floor -1, so 0.75 * 2*PI =
		// 3*PI/2.
		output = (float)(output - Math.floor(output))*TWO_PI;
		
		return output;
	}
	
	private void adjustAnglesForShortestTransition() {

		b.x(adjustAnglesForShortestTransition(a.x(), b.x()));
		b.y(adjustAnglesForShortestTransition(a.y(), b.y()));
		b.z(adjustAnglesForShortestTransition(a.z(), b.z()));
	}
	
	private float adjustAnglesForShortestTransition(float a, float b) {
		// This shifts b by a full turn so it lies within PI of a. For example, a = 0.1 and b = 6.0
		// gives b of about -0.28. The result may fall outside [0, 2*PI).
		if (Math.abs(b-a) > Math.PI) {
			if (b > a) 
				b = b - TWO_PI;
			else if (b < a)
				b = b + TWO_PI;
		}
		
		return b;
	}
}
