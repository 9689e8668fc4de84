/*
 * Keeps a polygon's points in counter-clockwise order: the constructor has GridMaker build a
 * closed edge loop with z set to 0, reverse and flip that loop if it turns clockwise, and turn the
 * edges back into as many points.
 */
package net.lanmerex.icelib.main.shape;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.shape.gridmaker.GridLine;
import net.lanmerex.icelib.main.shape.gridmaker.GridMaker;

public class IShape
{
	private ArrayList<Point3f> shape = null;

	public IShape(ArrayList<Point3f> shape)
	{
		super();
		this.shape = shape;
		// An empty list throws here, as the closing edge reads the last point.
		ArrayList<GridLine> sortedShapeEdges = GridMaker.sortEdgesWindingCCW(shape);
		this.shape = GridMaker.convertShapeEdgesToPoints(sortedShapeEdges);
	}
	/**
	 * @return the shape
	 */
	public ArrayList<Point3f> getShape()
	{
		return shape;
	}
	/**
	 * @param shape the shape to set
	 */
	public void setShape(ArrayList<Point3f> shape)
	{
		// Stores the list as given, with no reordering or copying.
		this.shape = shape;
	}
	
	public static IShape getDefaultIShape()
	{
		ArrayList<Point3f> defaultPolygon = new ArrayList<Point3f>();
		defaultPolygon.add(new Point3f(-1, -1, 0));
		defaultPolygon.add(new Point3f( 1, -1, 0));
		defaultPolygon.add(new Point3f( 1,  1, 0));
		defaultPolygon.add(new Point3f(-1,  1, 0));

		return new IShape(defaultPolygon);
	}
	
	@Override
	public Object clone()
	{
		ArrayList<Point3f> newShape = new ArrayList<Point3f>();
		for (Point3f point : shape)
		{
			newShape.add(new Point3f(point));
		}
		return new IShape(newShape);
	}
}
