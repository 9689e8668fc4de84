/*
 * Static helpers for floor shapes: the area and perimeter of a java.awt Shape, US currency text, a
 * unit-type check, and the tile corners that lie in or near a 3D outline. getArea and getPerimeter
 * walk the path the same way. They record the end point of each move and line segment in order,
 * ignore curve and close segments, and then fold over consecutive recorded pairs.
 * calculateGridPoints keeps one corner for each truncated position.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.shape.gridmaker.GridTile;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;

public class BasicFloorUtils
{	
	// ======================================================================
	// ======================================================================
	/**
	 * Calculates the area of the shape you give me.
	 * @param p2DShape
	 * @return
	 */
	static public float getArea(Shape p2DShape) throws Exception
	{
		double area = 0.0f;
		// Keys run 0, 1, 2 and so on in path order, so get(j) and get(j + 1) are neighbouring
		// recorded points.
		Map<Integer, Point2D> pointMap = new LinkedHashMap<Integer, Point2D>();
		
		PathIterator pathIterator = p2DShape.getPathIterator(null); // null because world point in all cases
		double coords[] = new double[6];
		
		double initialX = 0;
		double initialY = 0;
		double prevX = 0;
		double prevY = 0;
		int i = 0;
		Point2D.Double pointValue = new Point2D.Double();

		while (!pathIterator.isDone())
		{
			int type = pathIterator.currentSegment(coords);

			// Move and line segments use only the first coordinate pair. Quad, cubic and close
			// segments fall to default and add no point.
			switch (type)
			{
			case PathIterator.SEG_LINETO:
			{
				double x = coords[0];
				double y = coords[1];			
				pointValue = new Point2D.Double(x, y);
				pointMap.put(i, pointValue);
				i++;

				break;
			}
			case PathIterator.SEG_MOVETO:
			{

				double x = coords[0];
				double y = coords[1];
				pointValue = new Point2D.Double(x, y);
				pointMap.put(i, pointValue);
				i++;

				break;
			}
			default:
			{
				break;
			}
			}
			pathIterator.next();
		}
			
		// A shoelace sum of x_j*y_{j+1} - y_j*x_{j+1} over consecutive pairs. For (0,0), (2,0),
		// (2,2), (0,2) the terms are 0, 4 and 4, which sum to 8. With fewer than two points the
		// sum stays 0.
		for (int j = 0; j < pointMap.size()-1; j++)
		{
			try
			{
				area = area + pointMap.get(j).getX() * pointMap.get(j + 1).getY() - pointMap.get(j).getY() * pointMap.get(j + 1).getX(); 
			} catch (Exception e)
			{
				throw e;
			}

			
		}
		// Halving gives the signed area, and abs removes the sign that comes from winding
		// direction, so the example gives 4 either way.
		area = area*.5;
		return (float)Math.abs(area);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Calculates the length of the shape's perimeter.
	 * @param p2DShape
	 * @return
	 */
	static public float getPerimeter(Shape p2DShape) throws Exception
	{

		double perimeter = 0;
		Map<Integer, Point2D> pointMap = new LinkedHashMap<Integer, Point2D>();

		PathIterator pathIterator = p2DShape.getPathIterator(null); // null because world point in all cases
		double coords[] = new double[6];

		double initialX = 0;
		double initialY = 0;
		double prevX = 0;
		double prevY = 0;
		int i = 0;
		Point2D.Double pointValue = new Point2D.Double();

		while (!pathIterator.isDone())
		{
			int type = pathIterator.currentSegment(coords);

			switch (type)
			{
			case PathIterator.SEG_LINETO:
			{
				double x = coords[0];
				double y = coords[1];
				pointValue = new Point2D.Double(x, y);
				pointMap.put(i, pointValue);
				i++;

				break;
			}
			case PathIterator.SEG_MOVETO:
			{

				double x = coords[0];
				double y = coords[1];
				pointValue = new Point2D.Double(x, y);
				pointMap.put(i, pointValue);
				i++;

				break;
			}
			default:
			{
				break;
			}
			}
			pathIterator.next();
		}

		// Adds the straight distance between each consecutive pair of points: MOVETO (0,0), LINETO
		// (3,0), LINETO (3,4) gives 3 + 4 = 7.
		for (int j = 0; j < pointMap.size() - 1; j++)
		{
			perimeter = perimeter + pointMap.get(j).distance(pointMap.get(j+1));
		}
		return (float) perimeter;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Formats a cost as US currency.
	 * @param cost
	 * @return
	 */
	static public String currencyFormatter(float cost)
	{
		// Fixed to the US locale whatever the default is, so 1234.5f formats as "$1,234.50".
		return (NumberFormat.getCurrencyInstance(Locale.US)).format(cost);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Is this an imperial solution?
	 * @return
	 */
	static public boolean isImperial()
	{
		return MeasurementUtility.getCurrentUnitType() != 3;
	}
	
	// ======================================================================
	// ======================================================================
	/**
	 * Collects the tile corners that lie in or near the shape.
	 * @param listOfTiles
	 * @param shapeFor3D
	 * @return
	 */
	public static ArrayList<Point3f> calculateGridPoints(
			List<GridTile> listOfTiles, ArrayList<Point3f> shapeFor3D)
	{
		ArrayList<Point3f> retval = new ArrayList<Point3f>();
		
		Map<String, Point3f> allPoints = new HashMap<String, Point3f>();
		
		for (GridTile nextTile : listOfTiles)
		{
			
			// go through the points on every tile.  if it's in the shape, make sure we have its friend
			for (Point3f nextCorner : nextTile.getCornersWS())
			{
				// A corner is kept when it lies inside the outline or within 0.2 units of it,
				// which covers corners on or just off the edge.
				if(MathUtilities.shapeContainsPoint(shapeFor3D, nextCorner) || 
					MathUtilities.distanceFromShape(nextCorner, shapeFor3D) < 0.2f)
				{
					
					// shift points a tad so we don't have a million kind-of-identical points.
					float roundX = MathUtilities.floatTrunc(nextCorner.x, 1);
					float roundY = MathUtilities.floatTrunc(nextCorner.y, 1);
					float roundZ = MathUtilities.floatTrunc(nextCorner.z, 1);

					allPoints.put(roundX + "" + roundY + "" + roundZ, nextCorner);
				}				
			}
		}		
		// Values come out in HashMap order, not in tile order.
		retval.addAll(allPoints.values());
		return retval;
	}

	
}
