/*
 * Serves as the abstract base for a wall line made of segments; it acts as host for cutouts and
 * wall fixtures and adds plan-detail and drawable aspects. When a fixture is accepted, it joins
 * this set's tree, its position is converted into the set's space, and it is turned to face the
 * side it lies on. Adjusting a fixture's base point first finds the nearest segment with
 * findTouchedSegment. It then asks that segment to clamp and snap a copy of the point, and writes
 * the result back only if it moved noticeably. Cutouts are found by scanning the children each
 * time they are requested.
 */
package net.dalmedex.industry.walls;

import com.dalmedex.icebox.icecore.aspects.BaseILineDrawableAspect;
import com.dalmedex.icebox.icecore.aspects.ILineDrawableAspect;
import com.dalmedex.icebox.icecore.plandetails.AbstractWallSetPlanDetailAspect;
import com.dalmedex.icebox.icecore.plandetails.IcePlanDetailAspect;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icelib.electrical.OutletIntent;
import net.lanmerex.icelib.electrical.PowerIntent;
import net.lanmerex.icelib.electrical.PowerSourceIntent;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.catalogs.cableSystem.CutoutHostable;
import net.dalmedex.catalogs.cableSystem.HostLocation;
import net.dalmedex.catalogs.cableSystem.WallBoxHostable;
import net.dalmedex.catalogs.cableSystem.WallFixture;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractILine;
import net.dalmedex.industry.walls.tiles.GenericCutout;
import net.dalmedex.industry.walls.tiles.GenericFixture;

public abstract class AbstractWallSet extends AbstractILine implements SnappableILine, SnappableEntityInterface,
		WallBoxHostable, CutoutHostable
{
	public static final String DEFAULT_AE_CATEGORY = "Walls";
	public static final float OUTLET_TO_WALL_THRESHOLD = 50;

	public AbstractWallSet(String name, TypeObject type, OptionObject options)
	{
		super(name, type, options);
	}

	public AbstractWallSet(String name, String type, TypeObject templateObject, OptionObject options, Point3fWithUndo point)
	{
		super(name, type, templateObject, options, point);
	}

	public abstract String getFrameStyle();

	public abstract void pushIntentToInnerIntersections(String type);

	public abstract AbstractSubWall findCloseSubWall(Point3f p);

	public abstract Vector<AbstractWallSegment> getSegments();

	public abstract AbstractSubWall getFirstSubWall();

	@Override
	public abstract void setDetailsModified(boolean b);

	public abstract boolean isValidSize();

	public abstract float getLengthReal();

	public abstract AbstractIntersection getStartIntersection();

	public abstract AbstractIntersection getEndIntersection();

	public abstract int getSubWallCount();

	@Override
	public abstract boolean isFree();

	@Override
	public abstract void setFree(boolean free);

	public abstract void setStartPoint(Point3fWithUndo point);

	public abstract void setEndPoint(Point3fWithUndo point);

	public abstract AffineTransform getTransform();

	public abstract void setTransform(AffineTransform at);

	public abstract void removePlanDetail();

	public abstract void setFrameStyle(String frameStyle);

	public abstract void setOldEndPoint(Point3f endPoint);

	public abstract void setOldStartPoint(Point3f startPoint);

	public abstract WorldSnappingData getWorldSnappingData();

	public abstract void setWorldSnappingData(WorldSnappingData worldSnappingData);

	public abstract ArrayList getWorldSpaceSnappingEdges();

	public abstract void setWorldSpaceSnappingEdges(ArrayList worldSpaceSnappingEdges);

	public abstract ArrayList getWorldSpaceSnappingPoints();

	public abstract void setWorldSpaceSnappingPoints(ArrayList snappingPoints);

	public abstract void setElevationsDirty();

	public abstract AbstractWallSegment getWallFixtureHostSegment(TransformableEntity movedObject);

	public abstract void adoptChildren(AbstractWallSet oldWall, int index, boolean rotate);

	public abstract void destroyIntersections();

	public abstract Vector<AbstractSubWall> getSubWalls();

	public abstract void setAllSegmentsType(String s);

	public abstract void setStyleOwnerSelected(Attribute styleObject);

	public abstract int[] getWallSegmentCount();

	public abstract AbstractWallSegment getSegmentAt(Point3f point);

	public abstract Object[] getSortedSegments();

	public abstract Ice2DILineNode getPaintableILineNode();

	public abstract TreeMap getModifiedSegments();

	public abstract void selectAllSegments();

	public abstract void removeElevation();

	public abstract boolean isWallSideA();

	public abstract boolean isFlipped();

	public abstract TreeMap getUnModifiedSegments();

	public abstract TreeMap getSpecialRemainderSegments();

	public abstract Collection<PowerSourceIntent> getPowerSourceIntents();

	public abstract Collection<PowerIntent> getPowerIntents();

	public abstract Collection<OutletIntent> getOutletIntents();

	public abstract Vector getOutletForSegment(AbstractWallSegment s);

	public abstract boolean areAnyChildrenSelected();

	public abstract boolean areAnySubWallsSelected();

	public abstract TreeMap getFixedSegments();

	public abstract Vector<AbstractIntersection> filterIntersections();

	public abstract void acceptPowerIntent(PowerIntent intent);

	public abstract void addToFixedSegmentsBucket(AbstractWallSegment seg, float outletDistance);

	public abstract void addToModifiedSegmentsBucket(AbstractWallSegment seg, float outletDistance);

	public abstract void addToSpecialRemainderSegmentsBucket(AbstractWallSegment seg, float outletDistance);

	public abstract void addToUnModifiedSegmentsBucket(AbstractWallSegment seg, float outletDistance);

	public abstract boolean areAllSubWallsSelected();

	public abstract AbstractIntersection buildIntersection(Point3f endPoint);

	public abstract void handleModifyILineDoAction();

	/**
	 * Returns a constant true, independent of the set's state, as does isWallBoxHost below.
	 */
	@Override
	public boolean isCutoutHost()
	{
		return true;
	}

	@Override
	public boolean isWallBoxHost()
	{
		return true;
	}

	@Override
	public boolean isCutoutManufacturingDescriptionPropagated()
	{
		return false;	//cutouts in walls do not propagate manufacturing descriptions
	}

	//wallbox and cutout handling
	@Override
	public void adjustCutoutBasePoint(GenericCutout cutout)
	{
		adjustGenericFixtureBasePoint(cutout);
	}

	@Override
	public void adjustWallFixtureBasePoint(WallFixture fixture)
	{
		adjustGenericFixtureBasePoint(fixture);
	}

	/**
	 * Shared by the cutout and wall-fixture paths. It relies on findTouchedSegment finding a
	 * segment, and on that segment's getWallFixtureSnapPoint to clamp the point into the segment's
	 * bounds.
	 */
	public void adjustGenericFixtureBasePoint(GenericFixture fixture)
	{
		Point3f unsnappedPoint = fixture.getBasePoint3f();
		// Both calls receive copies, because getWallFixtureSnapPoint sets y to 0 and clamps its
		// argument in place, and unsnappedPoint is still needed for the comparison below.
		Point3f p = findTouchedSegment(new Point3f(unsnappedPoint)).getWallFixtureSnapPoint(this, fixture, new Point3f(unsnappedPoint));

		// Moves of 0.1 or less are ignored, so the fixture is not recalculated and its attribute
		// is not rewritten.
		if (!MathUtilities.isSamePoint(unsnappedPoint, p, 0.1f))
		{
			fixture.setBasePoint(p);
			fixture.calculate();
			// The point is read again after calculate(), so the attribute gets the position the
			// fixture actually settled on and not the requested one.
			Point3f adjustedPoint = fixture.getBasePoint3f();
			FloatAttribute ceAtt =(FloatAttribute) fixture.getAttributeObject("DWL_Cutout_Distance_AFF");
			// The attribute is written only if the fixture has it; the z value is stored as its
			// decimal string, for example 18.5 becomes "18.5".
			if (ceAtt != null)
				fixture.modifyAttributeValue("DWL_Cutout_Distance_AFF", "" + adjustedPoint.z);
		}
	}

	@Override
	public float getDistanceToCutout(Point3f cutoutPointLocal)
	{
		// Point-to-line distance against the set's start and end points, plus a fixed 2.0; a point
		// 3 away from the line yields 5.
		return MathUtilities.calculateDistanceFromPointToLine(cutoutPointLocal, getStartPoint3f(), getEndPoint3f()) + 2.0f;
	}

	@Override
	public void acceptCutout(GenericCutout cutout)
	{
		acceptGenericFixture(cutout);
	}

	@Override
	public void acceptWallFixture(WallFixture fixture)
	{
		acceptGenericFixture(fixture);
	}

	/**
	 * Reparents the fixture into this set before its position is converted, then overwrites its
	 * rotation, which discards any earlier rotation.
	 */
	public void acceptGenericFixture(GenericFixture fixture)
	{
		addToTree((EntityObject) fixture);
		// Sign of the converted y picks the facing: with y = 2 the fixture is rotated by PI, while
		// with y = 0 or any negative y the rotation is 0.
		Point3f oldPoint = MathUtilities.convertSpaces((TransformableEntity) fixture, this);
		float newRotation = 0;

		//outlet snapped to any wall need to be facing the correct side
		if (oldPoint.y > 0)
		{
			//flip
			newRotation = (float) Math.PI;
		}

		fixture.setBasePoint(oldPoint);
		fixture.setRotation(newRotation);
		fixture.calculate();

		// Flags the set's details as modified after any accepted fixture.
		setDetailsModified(true);
	}

	//wallbox handling
	@Override
	public Point3f getCutoutLocation(GenericCutout cutout)
	{
		// Returns a new origin point on every call, whatever cutout is passed.
		return new Point3f();
	}

	@Override
	public Vector<GenericCutout> getCutouts()
	{
		// Builds a fresh vector on each call and skips every child that is not a GenericCutout.
		Vector<GenericCutout> gcs = new Vector<GenericCutout>();
		Iterator kids = getChildren();

		while (kids.hasNext())
		{
			EntityObject kid = (EntityObject) kids.next();

			if (kid instanceof GenericCutout) gcs.add((GenericCutout) kid);
		}

		return gcs;
	}

	@Override
	public List<HostLocation> getPossibleHostLocations()
	{
		// Returns null rather than an empty list.
		return null;
	}

	/**
	 * Treats each segment as the line from its base point, in this set's local space, running
	 * along +x for its X dimension, and picks the one closest to the point.
	 */
	public AbstractWallSegment findTouchedSegment(Point3f unsnappedPoint)
	{
		Object[] childrenArray = getSortedSegments();

		//find the closest wall to the desiredPoint
		Object closestChild = null;
		AbstractWallSegment touchedSegment = null;
		Point3f closestStartPoint = new Point3f();
		Point3f closestEndPoint = new Point3f();

		closestChild = null;
		float minimumDistance = Float.MAX_VALUE;
		float childDistance = 0;

		// The comparison is strict, so when two segments are equally close the earlier one in
		// getSortedSegments order is kept.
		for (int i = 0; i < childrenArray.length; i++)
		{
			AbstractWallSegment child = (AbstractWallSegment) childrenArray[i];
			//need to compare in local coordinate system
			Point3f lastPoint = convertPointToLocal(child.getBasePointWorldSpace());
			Point3f startPoint = new Point3f(lastPoint);
			startPoint.x += child.getXDimension();
			childDistance = MathUtilities.calculateDistanceFromPointToLine(unsnappedPoint, lastPoint, startPoint);

			if (childDistance < minimumDistance)
			{
				touchedSegment = child;
				minimumDistance = childDistance;
			}
		}

		// Returns null when getSortedSegments is empty.
		return touchedSegment;
	}

	public void setDrawWallShadow3D(boolean b)
	{
	}

	@Override
	protected void createAspects()
	{
		// The inherited aspects are created first; these two entries then register the plan-detail
		// aspect and the drawable aspect.
		super.createAspects();
		putAspect(IcePlanDetailAspect.class, new AbstractWallSetPlanDetailAspect());
		putAspect(ILineDrawableAspect.class, buildILineDrawableAspect());
	}

	/**
	 * Subclasses can override this factory to supply their own drawable aspect, which
	 * createAspects registers.
	 */
	protected BaseILineDrawableAspect buildILineDrawableAspect()
	{
		return new AbstractWallSetDrawableILineAspect(this);
	}
}
