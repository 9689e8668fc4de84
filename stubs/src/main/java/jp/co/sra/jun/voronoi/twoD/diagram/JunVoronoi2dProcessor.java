// Stand-in for the Jun library's 2D Voronoi processor (jp.co.sra.jun.voronoi.twoD.diagram).
// It does the work with the served JTS library: compute() builds the Delaunay triangulation of the
// points (the dual of their Voronoi diagram), and triangles() gives its triangles, each with its
// corners counter-clockwise.
package jp.co.sra.jun.voronoi.twoD.diagram;

import java.util.ArrayList;
import java.util.List;

import jp.co.sra.jun.geometry.basic.Jun2dPoint;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;

public class JunVoronoi2dProcessor
{
	private final Jun2dPoint[] points;
	private Jun2dPoint[][] triangles = new Jun2dPoint[0][];

	public JunVoronoi2dProcessor(Jun2dPoint[] points)
	{
		this.points = points.clone();
	}

	public void compute()
	{
		List<Coordinate> sites = new ArrayList<Coordinate>();
		for (Jun2dPoint point : points)
		{
			sites.add(new Coordinate(point.x(), point.y()));
		}
		DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
		builder.setSites(sites);
		Geometry result = builder.getTriangles(new GeometryFactory());
		List<Jun2dPoint[]> found = new ArrayList<Jun2dPoint[]>();
		for (int i = 0; i < result.getNumGeometries(); i++)
		{
			Coordinate[] c = result.getGeometryN(i).getCoordinates();
			double area2 = (c[1].x - c[0].x) * (c[2].y - c[0].y) - (c[1].y - c[0].y) * (c[2].x - c[0].x);
			if (area2 > 0)
			{
				found.add(new Jun2dPoint[] { point(c[0]), point(c[1]), point(c[2]) });
			}
			else if (area2 < 0)
			{
				found.add(new Jun2dPoint[] { point(c[0]), point(c[2]), point(c[1]) });
			}
		}
		triangles = found.toArray(new Jun2dPoint[0][]);
	}

	public Jun2dPoint[][] triangles()
	{
		return triangles.clone();
	}

	private static Jun2dPoint point(Coordinate c)
	{
		return new Jun2dPoint(c.x, c.y);
	}
}
