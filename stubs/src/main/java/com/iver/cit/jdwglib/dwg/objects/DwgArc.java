// Stand-in for the gvSIG DWG library (com.iver.cit.jdwglib). An arc object: centre (x, y, z), radius,
// and start and end angles in radians, counter-clockwise.
package com.iver.cit.jdwglib.dwg.objects;

import com.iver.cit.jdwglib.dwg.DwgObject;

public class DwgArc extends DwgObject
{
	private double[] center = new double[3];
	private double radius;
	private double initAngle;
	private double endAngle;

	public double[] getCenter()
	{
		return center.clone();
	}

	public double getRadius()
	{
		return radius;
	}

	public double getInitAngle()
	{
		return initAngle;
	}

	public double getEndAngle()
	{
		return endAngle;
	}
}
