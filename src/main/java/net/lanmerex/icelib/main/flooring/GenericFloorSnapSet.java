/*
 * A floor polygon made of FloorEdges. It collects free snapping points and edges plus rules from
 * snappables, tests line segments against the polygon, and selects itself based on its edges.
 * Entities recorded in affectedEntities are flagged as modified whenever the set is solved through
 * an edge, cut or destroyed. The start-location child supplies the floor height, and one that
 * first appears during solve is placed at the polygon's centre.
 */
package net.lanmerex.icelib.main.flooring;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.FloorEdge;
import net.lanmerex.icelib.main.FloorSnapSet;
import net.lanmerex.icelib.main.FloorStartLocation;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Moveable3D;

public class GenericFloorSnapSet extends FloorSnapSet implements Moveable3D
{
	/**
	 * Returned by reference from getAffectedEntities, so callers fill it directly.
	 */
	protected ArrayList<TransformableEntity> affectedEntities = new ArrayList<TransformableEntity>();

	public GenericFloorSnapSet(String _id, TypeObject _type)
	{
		super(_id, _type);
	}

	public GenericFloorSnapSet(String _id, TypeObject _type, OptionObject _option)
	{
		super(_id, _type, _option);
	}

	/**
	 * Creates a new set with the same id, type and option, then lets the superclass copy the
	 * remaining state.
	 */
	public Object clone()
	{
		GenericFloorSnapSet clonedFloorSnapSet = new GenericFloorSnapSet(getId(), currentType, currentOption);
		return buildClone(clonedFloorSnapSet);
	}

	public GenericFloorSnapSet buildClone(GenericFloorSnapSet floorSnapSet)
	{
		super.buildClone(floorSnapSet);
		return floorSnapSet;
	}

	@Override
	public ILinePaintable getStampableILine()
	{
		FloorEdge floorEdge = getFirstFloorEdge();
		if (floorEdge != null)
		{
			// Returns a clone of the first edge, or null when the set has no edges.
			return (ILinePaintable) floorEdge.clone();
		}
		return null;
	}

	public void collectSnapData(Snappable ss)
	{
		WorldSnappingData wsd = ss.getWorldSnapData();
		// Snappables without world data add nothing. Only free edges and points are kept, while
		// every rule is appended without filtering, so collecting the same snappable twice
		// duplicates its rules.
		if (wsd != null)
		{
			ArrayList wse = wsd.getWorldSnappingEdges();
			ArrayList wsp = wsd.getWorldSnappingPoints();
			Vector sr = ss.getSnapData().getSnappingRules();
			for (SnappingEdge snappingEdge : (ArrayList<SnappingEdge>) wse)
			{
				if (snappingEdge.isFree())
				{
					worldSpaceSnappingEdges.add(snappingEdge);
				}
			}
			for (SnapPoint snapPoint : (ArrayList<SnapPoint>) wsp)
			{
				if (snapPoint.isFree())
				{
					worldSpaceSnappingPoints.add(snapPoint);
				}
			}
			for (SnappingRule snappingRule : (Vector<SnappingRule>) sr)
			{
				snapSetSnappingRules.add(snappingRule);
			}
		}
	}

	public void setChildrenCounts()
	{
	}

	public FloorStartLocation getFloorStartLocation()
	{
		// Each lookup also points the found child back at this set.
		FloorStartLocation floorStartLocation = (FloorStartLocation) getChildByClass(GenericFloorStartLocation.class);
		if (floorStartLocation != null)
		{
			((GenericFloorStartLocation) floorStartLocation).setGenericDataCenterFloorSnapSet(this);
		}
		return floorStartLocation;
	}

	public boolean iLineIntersect(ILinePaintable iLinePaintable)
	{
		// Floor edges themselves and invalid sets never count as intersecting.
		if (isValid() && !(iLinePaintable instanceof FloorEdge))
		{
			if (intersectsFloorSnapSet(iLinePaintable.getStartPoint3f(), iLinePaintable.getEndPoint3f()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses an even-odd test. The result is true if segment AB crosses any edge, or if either
	 * endpoint's ray toward a random far point crosses an odd number of edges, which puts that
	 * endpoint inside the polygon. The ray ends are random on each call.
	 */
	public boolean intersectsFloorSnapSet(Point3f pointA, Point3f pointB)
	{
		// This will create a "ray" which is a vector that is so long that it will intersect with
		// any polygon regardless of it's size.
		Point3f rayExtentA = new Point3f((float) Math.random() * 10000000, (float) Math.random() * 1000000, 0.00f);
		Point3f rayExtentB = new Point3f((float) Math.random() * 10000000, (float) Math.random() * 1000000, 0.00f);
		ArrayList edges = getEdges();
		int numAIntersections = 0;
		int numBIntersections = 0;
		for (int i = 0; i < edges.size(); i++)
		{
			FloorEdge floorEdge = (FloorEdge) edges.get(i);

			Point3f intersection = MathUtilities.getIntersectionPoint(pointA, rayExtentA, floorEdge.getStartPoint3f(), floorEdge.getEndPoint3f());
			if (intersection != null)
			{
				numAIntersections++;
			}

			intersection = MathUtilities.getIntersectionPoint(pointB, rayExtentB, floorEdge.getStartPoint3f(), floorEdge.getEndPoint3f());
			if (intersection != null)
			{
				numBIntersections++;
			}

			intersection = MathUtilities.getIntersectionPoint(pointA, pointB, floorEdge.getStartPoint3f(), floorEdge.getEndPoint3f());
			if (intersection != null)
			{
				return true;
			}
		}
		// For example, an endpoint inside a square crosses one edge, which is odd, so the result
		// is true. If both endpoints are outside and the segment crosses nothing, both counts are
		// even and the result is false.
		if (numAIntersections % 2 == 0 && numBIntersections % 2 == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Without forceSelect, the set selects itself only if every edge is selected, and an empty
	 * edge list passes this check. The set is removed from the solution's selected list before
	 * being added at index 0, so it appears once, at the front.
	 */
	public void setSelected(boolean isSelected, boolean forceSelect)
	{
		boolean allEdgesSelected = true;
		if (isSelected)
		{
			if (forceSelect)
			{
				super.setSelected(true);
				getSolution().getSelectedEntities().remove(this);
				getSolution().getSelectedEntities().add(0, this);
			}
			else
			{
				for (FloorEdge edge : getEdges())
				{
					allEdgesSelected &= edge.isSelected();
				}
				if (allEdgesSelected)
				{
					super.setSelected(true);
					getSolution().getSelectedEntities().remove(this);
					getSolution().getSelectedEntities().add(0, this);
				}
			}
		}
		else
		{
			super.setSelected(false);
		}
	}

	public ArrayList<TransformableEntity> getAffectedEntities()
	{
		return affectedEntities;
	}

	public void modifyAllAffectedEntities()
	{
		for (TransformableEntity curEnt : affectedEntities)
		{
			curEnt.setModified(true);
		}
	}

	public void addToCutSolution(Vector children, Vector deepChildren, Solution solution, boolean shallow)
	{
		// Affected entities are flagged before the superclass runs the cut.
		modifyAllAffectedEntities();
		super.addToCutSolution(children, deepChildren, solution, shallow);
	}

	public void destroy()
	{
		modifyAllAffectedEntities();
		super.destroy();
	}

	public void solve()
	{
		// Existence is checked before super.solve so that a start location first present after the
		// solve can be told apart from one that was already there. Only the first kind is moved to
		// the polygon's centre at the current floor height, which it then supplies itself, and
		// recalculated.
		boolean alreadyHasStartLocation = (getFloorStartLocation() != null);
		super.solve();
		if (!alreadyHasStartLocation)
		{
			Point2D.Float cop = getCentreOfPolygon(0, 0);
			// Place a start location created by the solve at the polygon's centre.
			FloorStartLocation floorStartLocation = getFloorStartLocation();
			if (floorStartLocation != null && floorStartLocation instanceof GenericFloorStartLocation)
			{
				GenericFloorStartLocation floorStartLocation2 = (GenericFloorStartLocation) floorStartLocation;
				floorStartLocation2.setBasePoint(cop.x, cop.y, getFloorHeight());
				floorStartLocation2.calculate();
			}
		}
	}

	public void validateChildTypes()
	{
		// Only floors that are not new and lack a start location get one built. In this class the
		// builder does nothing.
		if (!isNewFloor && getFloorStartLocation() == null)
		{
			buildFloorStartLocation();
		}
		super.validateChildTypes();
	}

	protected void buildFloorStartLocation()
	{
	}

	public float getFloorHeight()
	{
		// Falls back to the superclass height when there is no start location.
		FloorStartLocation floorStartLocation = getFloorStartLocation();
		if (floorStartLocation != null)
		{
			return floorStartLocation.getFloorHeight();
		}
		else
		{
			return super.getFloorHeight();
		}
	}
}
