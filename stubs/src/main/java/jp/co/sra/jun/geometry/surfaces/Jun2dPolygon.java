// Stand-in for the Jun geometry library's 2D polygon (jp.co.sra.jun.geometry.surfaces.Jun2dPolygon).
// It does the work with the served JTS library: a simple polygon is split into convex pieces (itself
// when it is convex, else the triangles of its triangulation).
package jp.co.sra.jun.geometry.surfaces;

import java.util.ArrayList;
import java.util.List;

import jp.co.sra.jun.geometry.basic.Jun2dPoint;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.triangulate.polygon.PolygonTriangulator;

public class Jun2dPolygon
{
	private final Jun2dPoint[] points;

	public Jun2dPolygon(Jun2dPoint[] points)
	{
		this.points = points.clone();
	}

	public Jun2dPoint[] asArrayOfPoints()
	{
		return points.clone();
	}

	public Jun2dPolygon[] asArrayOfConvexPolygons()
	{
		if (points.length < 3 || isConvex())
		{
			return new Jun2dPolygon[] { this };
		}
		GeometryFactory factory = new GeometryFactory();
		Coordinate[] ring = new Coordinate[points.length + 1];
		for (int i = 0; i < points.length; i++)
		{
			ring[i] = new Coordinate(points[i].x(), points[i].y());
		}
		ring[points.length] = ring[0];
		Polygon polygon = factory.createPolygon(ring);
		Geometry triangles = PolygonTriangulator.triangulate(polygon);
		List<Jun2dPolygon> pieces = new ArrayList<Jun2dPolygon>();
		for (int i = 0; i < triangles.getNumGeometries(); i++)
		{
			Coordinate[] corners = triangles.getGeometryN(i).getCoordinates();
			// The ring repeats its first corner at the end.
			Jun2dPoint[] piece = new Jun2dPoint[corners.length - 1];
			for (int j = 0; j < piece.length; j++)
			{
				piece[j] = new Jun2dPoint(corners[j].x, corners[j].y);
			}
			pieces.add(new Jun2dPolygon(piece));
		}
		return pieces.toArray(new Jun2dPolygon[0]);
	}

	/** Whether every turn along the outline goes the same way (straight runs allowed). */
	private boolean isConvex()
	{
		int sign = 0;
		for (int i = 0; i < points.length; i++)
		{
			Jun2dPoint a = points[i];
			Jun2dPoint b = points[(i + 1) % points.length];
			Jun2dPoint c = points[(i + 2) % points.length];
			double cross = (b.x() - a.x()) * (c.y() - b.y()) - (b.y() - a.y()) * (c.x() - b.x());
			if (cross != 0)
			{
				int turn = cross > 0 ? 1 : -1;
				if (sign != 0 && turn != sign)
				{
					return false;
				}
				sign = turn;
			}
		}
		return true;
	}
}
