// Stand-in for the gvSIG CAD utilities' curve calculator (com.iver.cit.javacad.util).
// It does the work: an arc becomes the points along it, counter-clockwise from the start angle to the
// end angle (radians), at most 5 degrees apart, both ends included.
package com.iver.cit.javacad.util;

import java.awt.geom.Point2D;

public class GisModelCurveCalculator
{
	public static Point2D[] calculateGisModelArc(Point2D center, double radius, double initAngle, double endAngle)
	{
		double sweep = endAngle - initAngle;
		while (sweep <= 0)
		{
			sweep += 2 * Math.PI;
		}
		int segments = Math.max(1, (int)Math.ceil(sweep / Math.toRadians(5)));
		Point2D[] points = new Point2D[segments + 1];
		for (int i = 0; i <= segments; i++)
		{
			double angle = initAngle + sweep * i / segments;
			points[i] = new Point2D.Double(center.getX() + radius * Math.cos(angle), center.getY() + radius * Math.sin(angle));
		}
		return points;
	}
}
