/*
 * A segment between two mutable points, used by GridMaker for shape edges and grid lines; the
 * constructor and setters keep the caller's point objects, so moving such a point moves the line
 * too.
 */
package net.lanmerex.icelib.main.shape.gridmaker;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class GridLine
{
	private Point3f startPoint = null;
	private Point3f endPoint = null;

	public GridLine(Point3f startPoint, Point3f endPoint)
	{
		super();
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	/**
	 * @return the endPoint
	 */
	public Point3f getEndPoint()
	{
		return endPoint;
	}

	/**
	 * @param endPoint
	 *            the endPoint to set
	 */
	public void setEndPoint(Point3f endPoint)
	{
		this.endPoint = endPoint;
	}

	/**
	 * @return the startPoint
	 */
	public Point3f getStartPoint()
	{
		return startPoint;
	}

	/**
	 * @param startPoint
	 *            the startPoint to set
	 */
	public void setStartPoint(Point3f startPoint)
	{
		this.startPoint = startPoint;
	}

	public float getLength()
	{
		// Full 3D distance, so z counts: (0,0,0) to (3,4,0) gives 5.
		return startPoint.distance(endPoint);
	}

	public float getZAngle()
	{
		Point3f p1 = startPoint;
		Point3f p2 = endPoint;
		// Only x and y are passed, so the angle ignores z.
		float angle = MathUtilities.getNonNormalizedAngleDegrees(p1.x, p1.y, p2.x, p2.y);
		return angle;
	}

	public void flip()
	{
		// Both ends become copies, so after flipping, the line no longer shares point objects with
		// neighbouring edges.
		Point3f tempPt = new Point3f(startPoint);
		setStartPoint(new Point3f(endPoint));
		setEndPoint(tempPt);
	}

	public Point3f getMidPoint()
	{
		return MathUtilities.calculateMidpoint(startPoint, endPoint);
	}
	
	@Override
	public String toString()
	{
		String ret = "";
		ret += "GLine: " + startPoint + " : " + endPoint;
		return ret;
	}
}
