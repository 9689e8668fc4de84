package net.lanmerex.icelib.main.snapping.simple;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.utilities.BoundingCubeCalculator;
import net.lanmerex.utilities.MathUtilities;

/** This is a simple snap target collection with a snap point ID and point collection with rotation */
public class SimpleSnapTargetCollection 
{
	//worldSpaceSnapPoints will contain snapTargetPoints
	private Map<String, Collection<SimpleSnapTargetPoint>> worldSpaceSnapPoints;
	/**
	 * Lines and planes are kept apart from points, each map keyed by snap target ID. Every ID gets
	 * its own list on first add. Later adds append in call order, and duplicates are kept.
	 */
	private Map<String, Collection<SimpleSnapTargetLine>> worldSpaceSnapLines;
	private Map<String, Collection<SimpleSnapTargetPlane>> worldSpaceSnapPlanes;
	
	/**
	 * This flag only applies when lines are added. Points and planes keep their creator whatever
	 * it says.
	 */
	private boolean ignoreCreator;
	
	/**
	 * Both values are filled lazily by calculateCollectionBoundsAndCenter and are never reset by
	 * the add or set methods. After targets change, call that method again or the old bounds are
	 * returned.
	 */
	private Point3f centerPoint = null;
	private Float groupSize = null;
	
	public SimpleSnapTargetCollection()
	{
		worldSpaceSnapPoints = new HashMap<String, Collection<SimpleSnapTargetPoint>>();
		worldSpaceSnapLines = new HashMap<String, Collection<SimpleSnapTargetLine>>(); 
		worldSpaceSnapPlanes = new HashMap<String, Collection<SimpleSnapTargetPlane>>();
		
		ignoreCreator = false;
	}
	
	/**
	 * Adds a point with no creator, rotation vector or type. Unlike the other overloads, it does
	 * not return the new target.
	 */
	public void addWorldSpaceSnapPoint(String snapTargetID, Point3f worldSpaceSnapPoint, Float worldSpaceSnapRotation)
	{
		Collection<SimpleSnapTargetPoint> snapPoints = worldSpaceSnapPoints.get(snapTargetID);
		
		//create new list if none exists for current key
		if (snapPoints == null)
		{
			snapPoints = new Vector<SimpleSnapTargetPoint>();
			worldSpaceSnapPoints.put(snapTargetID, snapPoints);
		}
		
		snapPoints.add(new SimpleSnapTargetPoint(worldSpaceSnapPoint, worldSpaceSnapRotation));
	}

	/**
	 * @param snapTargetID the ID or type of snap point
	 * @param worldSpaceSnapPoint the snap point position
	 * @param worldSpaceSnapRotation the snap point rotation
	 * @param creator the creator Entity
	 * @return a SimpleSnapTargetPoint
	 */
	public SimpleSnapTargetPoint addWorldSpaceSnapPoint(String snapTargetID, Point3f worldSpaceSnapPoint, Float worldSpaceSnapRotation, EntityObject creator)
	{
		// Delegates with no rotation vector and no type, so the new point's isTargetOccupied
		// returns null.
		return this.addWorldSpaceSnapPoint(snapTargetID, worldSpaceSnapPoint, worldSpaceSnapRotation, null, creator, null);
	}
	
	public SimpleSnapTargetPoint addWorldSpaceSnapPoint(String snapTargetID, Point3f worldSpaceSnapPoint, Float worldSpaceSnapRotation, Vector3f worldRotationVector, EntityObject creator, LightWeightTypeObject lwType)
	{
		Collection<SimpleSnapTargetPoint> snapPoints = worldSpaceSnapPoints.get(snapTargetID);
				
		//create new list if none exists for current key
		if (snapPoints == null)
		{
			snapPoints = new Vector<SimpleSnapTargetPoint>();
			worldSpaceSnapPoints.put(snapTargetID, snapPoints);
		}
		
		SimpleSnapTargetPoint snapPoint = new SimpleSnapTargetPoint(worldSpaceSnapPoint, worldSpaceSnapRotation, worldRotationVector, creator, lwType);
		snapPoints.add(snapPoint);
		
		return snapPoint;
	}
		
	public void addWorldSpaceSnapLine(String snapTargetID, Point3f startLinePosition, Point3f endLinePosition, Float worldSpaceSnapRotation, EntityObject creator)
	{
		this.addWorldSpaceSnapLine(snapTargetID, startLinePosition, endLinePosition, worldSpaceSnapRotation, null, creator);
	}
	
	
	public void addWorldSpaceSnapLine(String snapTargetID, Point3f startLinePosition, Point3f endLinePosition, Float worldSpaceSnapRotation, Vector3f worldRotationVector, EntityObject creator)
	{
		Collection<SimpleSnapTargetLine> snapLines = worldSpaceSnapLines.get(snapTargetID);
		
		if (snapLines == null)
		{
			snapLines = new Vector<SimpleSnapTargetLine>();
			worldSpaceSnapLines.put(snapTargetID, snapLines);
		}
		
		// When ignoreCreator is set, the line is stored without a creator.
		snapLines.add(new SimpleSnapTargetLine(startLinePosition, endLinePosition, worldSpaceSnapRotation, worldRotationVector, (this.ignoreCreator == true?null:creator)));
	}

	public void addWorldSpaceSnapPlane(String snapTargetID, Point3f worldSpaceSnapPoint, Float worldSpaceSnapRotation, EntityObject creator)
	{
		Collection<SimpleSnapTargetPlane> snapPlanes = worldSpaceSnapPlanes.get(snapTargetID);
		
		//create new list if none exists for current key
		if (snapPlanes == null)
		{
			snapPlanes = new Vector<SimpleSnapTargetPlane>();
			worldSpaceSnapPlanes.put(snapTargetID, snapPlanes);
		}
			
		snapPlanes.add(new SimpleSnapTargetPlane(worldSpaceSnapPoint, worldSpaceSnapRotation, creator));
	}

	/**
	 * The live maps are returned, not copies. Callers that add or remove entries change this
	 * collection and leave the cached center and size out of date.
	 */
	public Map<String, Collection<SimpleSnapTargetPoint>> getWorldSpaceSnapPoints()
	{
		return worldSpaceSnapPoints;
	}
	
	public Map<String, Collection<SimpleSnapTargetLine>> getWorldSpaceSnapLines()
	{
		return worldSpaceSnapLines;
	}

	public Map<String, Collection<SimpleSnapTargetPlane>> getWorldSpaceSnapPlanes()
	{
		return worldSpaceSnapPlanes;
	}

	/**
	 * Replaces the map reference only; the cached center and size are kept.
	 */
	public void setWorldSpaceSnapPoints(Map<String, Collection<SimpleSnapTargetPoint>> worldSpaceSnapPoints)
	{
		this.worldSpaceSnapPoints = worldSpaceSnapPoints;
	}
	
	public void setWorldSpaceSnapLines(Map<String, Collection<SimpleSnapTargetLine>> worldSpaceSnapLines)
	{
		this.worldSpaceSnapLines = worldSpaceSnapLines;
	}
	
	public void setWorldSpaceSnapPlanes(Map<String, Collection<SimpleSnapTargetPlane>> worldSpaceSnapPlanes)
	{
		this.worldSpaceSnapPlanes = worldSpaceSnapPlanes;
	}

	/**
	 * Counts distinct IDs across the three maps, not targets. One ID holding five points plus one
	 * line ID gives 2, and an ID present in two maps is counted twice.
	 */
	public int size()
	{
		return this.worldSpaceSnapPoints.size() + this.worldSpaceSnapLines.size() + this.worldSpaceSnapPlanes.size();
	}
	
	public boolean shouldIgnoreCreator() 
	{
		return ignoreCreator;
	}

	public void setIgnoreCreator(boolean ignoreCreator) 
	{
		this.ignoreCreator = ignoreCreator;
	}

	/**
	 * Only points are drawn, each labelled with its ID, with arrows of length 10. Lines and planes
	 * are skipped, and a point with a null rotation gets no arrow.
	 */
	public void drawSimpleSnapDebug(Graphics2D g2D, Render2D render2D)
	{
		
		//draw points
		for (String snapPointName : worldSpaceSnapPoints.keySet())
		{
			for (SimpleSnapTargetPoint simpleSnapTargetPoint : worldSpaceSnapPoints.get(snapPointName))
			{
				render2D.drawPointDebug(g2D, snapPointName, simpleSnapTargetPoint.getWorldSpaceSnapPoint(), Color.BLUE);
				Float rotation = simpleSnapTargetPoint.getWorldSpaceSnapRotation();
				if (rotation != null)
				{
					render2D.drawArrowDebug(g2D, simpleSnapTargetPoint.getWorldSpaceSnapPoint(), rotation, 10, Color.BLUE);
				}
			}
		}
	}

	/**
	 * Gets a point representing the center of all targets in the collection.
	 * @return the point that is the center of the corners of the bounding cube.
	 */
	public Point3f getCenterPoint()
	{
		//lazy instantiation
		if (centerPoint == null)
		{
			calculateCollectionBoundsAndCenter();
		}
		
		return centerPoint;
	}
	
	/**
	 * Gets the approximate radius of all targets in the collection.
	 * @return the distance from center to the low corner of the bounding cube.
	 */
	public float getBoundingSize()
	{
		if (groupSize == null)
		{
			calculateCollectionBoundsAndCenter();
		}
		
		return groupSize;
	}

	/**
	 * Iterates through all targets and collects the bounding box and calculates the center, bounding radius.
	 * See BoundingCubeCalculator for more information.
	 */
	public void calculateCollectionBoundsAndCenter()
	{
		// Lines add both endpoints and planes add their one point, so a long line widens the
		// bounds even with no point target near its ends.
		List<Point3f> points = new ArrayList<Point3f>();

		for (Iterator<Collection<SimpleSnapTargetPoint>> iterator = worldSpaceSnapPoints.values().iterator(); iterator.hasNext();)
		{
			Collection<SimpleSnapTargetPoint> simpleSnapTargetPoints = iterator.next();
			for (SimpleSnapTargetPoint simpleSnapTargetPoint : simpleSnapTargetPoints)
			{
				points.add(simpleSnapTargetPoint.getWorldSpaceSnapPoint());
			}
		}

		for (Iterator<Collection<SimpleSnapTargetLine>> iterator = worldSpaceSnapLines.values().iterator(); iterator.hasNext();)
		{
			Collection<SimpleSnapTargetLine> simpleSnapLines = iterator.next();
			for (SimpleSnapTargetLine simpleSnapTargetLine : simpleSnapLines)
			{
				points.add(simpleSnapTargetLine.getWorldSpaceStartSnapPoint());
				points.add(simpleSnapTargetLine.getWorldSpaceEndSnapPoint());
			}
		}

		for (Iterator<Collection<SimpleSnapTargetPlane>> iterator = worldSpaceSnapPlanes.values().iterator(); iterator.hasNext();)
		{
			Collection<SimpleSnapTargetPlane> simpleSnapPlanes = iterator.next();
			for (SimpleSnapTargetPlane simpleSnapTargetPlane : simpleSnapPlanes)
			{
				points.add(simpleSnapTargetPlane.getWorldSpaceSnapPoint());
			}
		}

		//calculate center and radius
		BoundingCubeCalculator targetCubeCalculator = new BoundingCubeCalculator(points);
		centerPoint = targetCubeCalculator.getCenterPoint();
		// The size is half the bounding cube's diagonal: with center (1,1,1) and low corner
		// (0,0,0) it is √3, about 1.73.
		groupSize = MathUtilities.calculateLength(centerPoint, targetCubeCalculator.getLowCorner());
	}

	/**
	 * Gets snap targets associated with a string ID.
	 * @param movementIds a string list of IDs
	 * @return a list of Point3fs for all targets associated with IDs
	 */
	public List<Point3f> collectSnapTargetsForSnapID(List<String> movementIds)
	{
		// Gathers points only, in movementIds order and then insertion order. Unknown IDs are
		// skipped, a repeated ID adds its points twice, and lines and planes are not searched.
		List<Point3f> targetPoints = new ArrayList<Point3f>();
		Collection<SimpleSnapTargetPoint> simpleSnapTargetPoints;

		for (String string : movementIds)
		{
			simpleSnapTargetPoints = worldSpaceSnapPoints.get(string);
			if (simpleSnapTargetPoints != null)
			{
				for (SimpleSnapTargetPoint simpleSnapTargetPoint : simpleSnapTargetPoints)
				{
					targetPoints.add(simpleSnapTargetPoint.getWorldSpaceSnapPoint());
				}
			}
		}

		return targetPoints;
	}
	
	public List<SimpleSnapTargetPoint> collectSnapTargetsForID(String movementID)
	{
		// A new list is returned, so the caller may change it freely, but it holds the same target
		// objects. An unknown ID gives an empty list.
		List<SimpleSnapTargetPoint> targetPoints = new ArrayList<SimpleSnapTargetPoint>();
		Collection<SimpleSnapTargetPoint> simpleSnapTargetPoints;

		simpleSnapTargetPoints = worldSpaceSnapPoints.get(movementID);
		if (simpleSnapTargetPoints != null)
		{
			for (SimpleSnapTargetPoint simpleSnapTargetPoint : simpleSnapTargetPoints)
			{
				targetPoints.add(simpleSnapTargetPoint);
			}
		}

		return targetPoints;
	}
}
