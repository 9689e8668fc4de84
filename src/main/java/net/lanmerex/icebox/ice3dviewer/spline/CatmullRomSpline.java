package net.lanmerex.icebox.ice3dviewer.spline;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;

/**
 * Closed-loop Catmull-Rom path: indices wrap modulo the point count, so the last control point
 * curves back to the first. At least one control point must exist before update or getSplinePoint,
 * or the modulo throws ArithmeticException.
 */
public class CatmullRomSpline {
	private ArrayList<Tuple3f> controlPoints = new ArrayList<Tuple3f>();
	
	// Total time for one loop
	private float totalTime = 1000.0f;

	// Elapsed time for current loop
	private float elapsedTime = 0.0f;

	// Position of object at current time
	private Tuple3f currentPos = new Point3f();

	/**
	 * Create a new Spline object.
	 * 
	 */
	public CatmullRomSpline () {
	}

	/**
	 * Sets the total time of the movement. Used to calculate speed while moving through this spline.
	 * 
	 * @param time
	 */
	public void setTotalTime (float time) {
		// Keeps the same fraction of the loop when the duration changes, e.g. 250 of 1000 gives
		// 0.25, so a new time of 2000 resumes at 500.
		float ratio = elapsedTime / totalTime;
		totalTime = time;
		elapsedTime = totalTime * ratio;
	}

	/**
	 * Adds a control point to this spline.
	 * 
	 * @param controlPoint
	 *            The position of the control point in R3 space.
	 */
	public void addControlPoint (Tuple3f controlPoint) {
		controlPoints.add(controlPoint);
	}
	
	/**
	 * Clears all control points, resetting the spline.
	 * 
	 */
	public void clearControlPoints () {
		controlPoints.clear();
	}

	/**
	 * Resets the spline to be ready to run again.
	 * 
	 */
	public void start () {
		elapsedTime = 0.0f;
	}

	/**
	 * Updates this Spline, should be called once per frame.
	 * 
	 * @param dt
	 *            Time since last frame.
	 * @return the updated position for this spline
	 */
	public Tuple3f update (float dt) {
		elapsedTime += dt;
		// An elapsed time exactly equal to totalTime is kept and gives t = 1, which the modulo in
		// getSplinePoint maps back to segment 0.
		if (elapsedTime > totalTime) {
			// Reset the time to loop it.
			elapsedTime -= totalTime;
		}
		// currentPos is reused on every call, so callers get the same object each frame and must
		// copy it to keep a position.
		getSplinePoint(elapsedTime / totalTime, currentPos);

		return currentPos;
	}

	/**
	 * Gets a point along this Spline.
	 * 
	 * @param t
	 *            The parameter along the Spline to fetch a point. Range = [0, 1]
	 * @param p
	 *            The out parameter which will hold the point along the Spline.
	 */
	public void getSplinePoint (float t, Tuple3f p) {
		if (null != p) {
			// Each control point starts one segment, so n points give n segments, e.g. 4 points
			// with t = 0.6 gives 2.4: segment 2, local t 0.4.
			int np = (int) (t * controlPoints.size()); // which segment
			t = t * controlPoints.size() - np; // where within segment

			// coefficients
			float t2 = t * t;
			float t3 = t2 * t;

			// indexes
			int p0 = np % controlPoints.size();
			int p1 = p0 - 1;
			// p0 is never negative, so only the wrap from -1 to the last index is needed here.
			if (p1 < 0) {
				p1 += controlPoints.size();
			}
			int p2 = (p0 + 1) % controlPoints.size();
			int p3 = (p0 + 2) % controlPoints.size();

			// get x, y, z for the point
			Tuple3f v0 = controlPoints.get(p1);
			Tuple3f v1 = controlPoints.get(p0);
			Tuple3f v2 = controlPoints.get(p2);
			Tuple3f v3 = controlPoints.get(p3);
			p.x = catmullRom(v0.x, v1.x, v2.x, v3.x, t, t2, t3);
			p.y = catmullRom(v0.y, v1.y, v2.y, v3.y, t, t2, t3);
			p.z = catmullRom(v0.z, v1.z, v2.z, v3.z, t, t2, t3);
		}
	}


	/*
	 * A basis function to use in our Spline interpolation.
	 */
	private float catmullRom (float p0, float p2, float p3, float p4, float t, float t2, float t3) {
		// Tension 0.5 form: t = 0 returns p2 and t = 1 returns p3, so the curve passes through
		// every control point.
		return 0.5f * ((2 * p2) + (-p0 + p3) * t + (2 * p0 - 5 * p2 + 4 * p3 - p4) * t2 + (-p0 + 3 * p2 - 3 * p3 + p4)
				* t3);
	}

	/**
	 * Estimates the length of the spline.
	 * 
	 * @param totalSamples
	 *            the total number of samples to base the estimate on. The more samples, the more accurate.
	 * @return the approximate length of the spline, after the total number of samples
	 */
	public double estimateLength (int totalSamples) {
		double splineLength = 0.0d;
		Point3f v1 = new Point3f();
		Point3f v2 = new Point3f();
		Point3f tmp = null;
		getSplinePoint(0.0f, v1);

		// Sums straight chords between totalSamples + 1 evenly spaced points, so curved parts are
		// slightly underestimated; zero or negative samples give 0.
		for (int i = 1; i <= totalSamples; i++) {
			float t = (float) i / (float) totalSamples;
			getSplinePoint(t, v2);
			splineLength += v2.distance(v1);
			// Swapping the two points reuses them and avoids allocating per sample.
			tmp = v1;
			v1 = v2;
			v2 = tmp;
		}
		
		return splineLength;
	}

}
