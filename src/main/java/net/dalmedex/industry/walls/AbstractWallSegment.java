/*
 * Serves as the abstract base for one wall segment. It declares the contract that concrete
 * segments implement, covering geometry, doors, frames, intersections, style and electrical data.
 * It also supplies the shared snapping behaviour for fixtures hosted on the wall.
 * getWallFixtureSnapPoint clamps a proposed fixture point, given in a parent entity's local space,
 * into this segment's length and height range. It then converts that point to world space and
 * hands it to the first frame-structure child for a final adjustment before converting it back.
 * The segment also registers its four named corner points as world-space snap targets on top of
 * the inherited ones.
 */
package net.dalmedex.industry.walls;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.electrical.PowerIntent;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.dalmedex.catalogs.cableSystem.WallFixture;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.ElectricalWallBoxInterface;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.tiles.GenericCutout;
import net.dalmedex.industry.walls.tiles.GenericFixture;

public abstract class AbstractWallSegment extends TransformableEntity implements FrameStructureHostInterface, Measureable,
		InfoPaintable, ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable, AutoDimensionable,
		SegmentInterface, StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener,
		Flippable, BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, ICEcycleSizeable
{
	/**
	 * Negative marker meaning that no original length has been recorded, so it lies outside the
	 * range of any real segment length.
	 */
	public static final float ORIGINAL_LENGTH_NOT_SET = -1.0f;
	public static final float SEGMENT_LENGTH_TOLERANCE = .00001f;

	public static final float ALTERNATIVE_WALL_THICKNESS = 1.58f;
	public static final float WALL_THICKNESS = 4;
	public static final float WALL_HEIGHT = 108;
	public static final String DEFAULT_AE_CATEGORY = "Wall Modules";
	/**
	 * Static and final, so this one instance is shared by every segment and by any code that reads
	 * it; changing its state affects them all.
	 */
	public static final SolutionSetting DEFAULT_SOLUTION_SETTING = new SolutionSetting();
	public static final int CLOSET = 1;
	public static final float TOP_GAP_ADJ_VALUE = -11.95f;

	public AbstractWallSegment(String name, TypeObject type, OptionObject options)
	{
		super(name, type, options);
	}

	public AbstractWallSegment(String name, String type, TypeObject templateType, OptionObject options)
	{
		super(name, type, templateType, options);
	}


	public abstract void setControl(String c);

	public abstract boolean isRegularWall();

	@Override
	public abstract boolean isPivotDoor();

	@Override
	public abstract CoreFrameStructureInterface getFirstFrameStructureChild();

	@Override
	public abstract float getFrameBottomGap();

	public abstract Collection<AbstractFrame> getFrames();

	public abstract AbstractIntersection getIntersectionForSegment(boolean b);

	@Override
	public abstract AbstractSubWall getParentSubWall();

	public abstract float getStartAngleOffsetInRadian();

	public abstract boolean isAngledAtEnd();

	public abstract boolean isAngledFaceMountSegment();

	public abstract boolean isAngledAtStart();

	@Override
	public abstract boolean isDoor();

	public abstract boolean isDoubleDoor();

	@Override
	public abstract boolean isFlipped();

	public abstract boolean isFrameExpandable();

	public abstract boolean isFrameMonogamy();

	public abstract boolean isNeedCurvilinearLeveler();

	public abstract void setLength(float l);

	public abstract void cacheOriginalLength();

	public abstract SegmentInterface getAdjacentSegment(boolean atStart);

	public abstract AbstractWallSegment getAdjacentSegmentFromParentSubwall(boolean atStart);

	public abstract SegmentInterface getAdjacentSegmentsCrossSubwall(boolean atStart);

	public abstract float getDesiredSegmentLength();

	public abstract String getDoorConfiguration();

	@Override
	public abstract int getDoorConfigurationType();

	public abstract int getDoorFixedSideOption();

	public abstract int getDoublePivotDoorStyleConfiguration();

	public abstract void getDoorHandleManufacturingDescription(Collection<String> data);

	public abstract float getEndAngleOffsetInRadian();

	public abstract Point3f getEndPoint();

	public abstract float getEndAngleOffset();

	@Override
	public abstract String getFrameStyleNameLastClone();

	public abstract Vector<AbstractIntersection> getIntersectionsForSegment(boolean atStart);

	public abstract float getOriginalLength();

	public abstract AbstractFrame getTopFrame();

	public abstract float getWallTopGap();

	public abstract boolean hasLowProfileBase();

	public abstract boolean isCenterPivotDoor();

	@Override
	public abstract String getStyleNameAttributeName();

	public abstract float getStartAngleOffset();

	public abstract Vector<AbstractWallSet> getRelatedWalls();

	public abstract Collection<PowerIntent> getPowerIntents();

	public abstract String getPivotHardwareType(AbstractFrame f);

	public abstract List<AbstractWallSegment> getRelatedSegments();

	@Override
	public abstract String getCurrentFrameStyleName();

	public abstract AbstractFrame getBottomFrame();

	public abstract AbstractFrame getChildFrameAt(float distanceFromStart);

	@Override
	public abstract void setBaseProfileType(GenericBaseProfileType baseProfileType);

	@Override
	public abstract GenericBaseProfileType getBaseProfileType();

	public abstract void setGettingBigger(boolean b);

	public abstract void setEndAngledOffsetDegree(float degrees);

	public abstract void setSideLabel(String label);

	public abstract void setOriginalLength(float l);

	public abstract void setFrameStyleNameLastClone(String frameStyle);

	public abstract float getDoorSizeForAttHACK(String frameStyle);

	public abstract float getDoorSizeForAttHACK();

	public abstract float getDoorSizeForAttHACK(CoreFrameStructureInterface child);

	public abstract void uncacheOriginalLength();

	@Override
	public abstract boolean isWiredHorizontally();

	public abstract boolean isVariable();

	public abstract boolean isSystemRemainder();

	public abstract boolean isUserControlled();

	public abstract boolean isRightHandDoor();

	public abstract boolean isPassThroughDoor();

	public abstract void setStyleOwnerSelected(Attribute styleObject);

	public abstract void setStartAngledOffsetDegree(float degrees);

	public abstract void setOriginalBaseProfileType(GenericBaseProfileType profileType);

	public abstract void setSegmentsType(String s);

	public abstract void setLengthFromCache();

	public abstract void setInserting(boolean b);

	@Override
	public abstract void setElevationsDirty();

	public abstract void setDestroyReason(String destroyReason);

	public abstract void setCreatedFromWallRemainderIntersection(boolean b);

	public abstract void setBaseProfileTypeOnly(GenericBaseProfileType profileType);

	public abstract void resetDimensionsFromSubWall(AbstractSubWall sw);

	public abstract boolean isLibraryStyle();

	public abstract boolean isStacked();

	public abstract boolean isStartSegment();

	public abstract int getIntersectingSide(boolean b);


	@Override
	public abstract void rotateDoorCW();

	@Override
	public abstract void rotateDoorCCW();

	public abstract void resetFrameStyleFromSubWall(AbstractSubWall sw);

	public abstract void resetAttributeAfterClone();

	public abstract void recreateFrameStructure();

	public abstract List<SegmentInterface> getAdjacentSegments();

	public abstract void modifyArmSegmentTypes();

	public abstract void modifyHangers(List<SegmentInterface> segments);

	public abstract boolean isStyleHardcoded();

	public abstract boolean isLengthHardcoded();

	public abstract boolean isLeftHandDoor();

	public abstract boolean isStickbuiltCornerSegment();

	public abstract InstawallMode getInstawallMode();

	public abstract boolean isNonSymmetrical();

	public abstract boolean isMultiStyleWall();

	@Override
	public abstract boolean isModular(EntityObject obj);

	public abstract boolean isInserting();

	public abstract boolean isFaceMount();

	public abstract boolean isEndSegment();

	@Override
	public abstract boolean isElectricalPathValid();

	public abstract boolean isAdjacentSegmentForMerge(AbstractWallSegment adjacentSegment);

	public abstract boolean hasOversizedTiles();

	public abstract boolean isCreatedFromWallRemainderIntersection();

	public abstract boolean isCenterMount();

	public abstract boolean isAutomatic();

	public abstract boolean isAnyAttributeHardcoded();

	public abstract boolean hasEmptyFrameSolvers();

	public abstract Vector<ElectricalWallBoxInterface> getWallBoxesWithinBounds();

	public abstract float getRequiredDoorWidth();

	public abstract AbstractIntersectionArm getOppositeArm(boolean arm);

	public abstract AbstractWallSegment getNeighboringSegment(boolean neighborLocation);

	public abstract Collection<AbstractFrame> getMyFrames();

	public abstract Object getLockingHardwareType();

	public abstract float getIntersectionDistanceFromStart(AbstractIntersection intersection);

	public abstract String getDrillPositionsString();

	@Override
	public abstract Set<Float> getDesiredHorizontalDrillHeight();

	public abstract Collection<AbstractWallSegment> getConnectingSegments();

	public abstract Rectangle2D.Float createBoundingRectangle();

	public abstract boolean containsTransformable(TransformableEntity t);

	public abstract boolean containsCOM();

	public abstract String getXMLImage(boolean includePanelVector, boolean includeDoorVectors, int frameStructure);

	/**
	 * Delegates to the first frame-structure child when one exists; otherwise the very same
	 * Point3f object that was passed in is returned, not a copy.
	 */
	public Point3f adjustCutoutPoint(GenericCutout cutout, Point3f unsnappedPoint)
	{
		Point3f newPoint = unsnappedPoint;
		CoreFrameStructureInterface frameStructureChild = getFirstFrameStructureChild();

		if (frameStructureChild != null)		//check for no child (e.g., partial in INSTAWALL or RC) before calling
			newPoint = frameStructureChild.adjustCutoutPoint(cutout, unsnappedPoint);

		return newPoint;
	}

	/**
	 * Same delegation as adjustCutoutPoint, but through the child's wall-fixture path; with no
	 * child the input point object comes back unchanged.
	 */
	public Point3f adjustWallFixturePoint(WallFixture wf, Point3f unsnappedPoint)
	{
		Point3f newPoint = unsnappedPoint;
		CoreFrameStructureInterface frameStructureChild = getFirstFrameStructureChild();

		if (frameStructureChild != null)		//check for no child (e.g., partial in INSTAWALL or RC) before calling
			newPoint = frameStructureChild.adjustWallFixturePoint(wf, unsnappedPoint);

		return newPoint;
	}

	/**
	 * Clamps the point in place, so the caller's Point3f is modified;
	 * adjustGenericFixtureBasePoint in the wall set passes a fresh copy for that reason. The
	 * result is expressed in parentObject's local space, the same space as the input, after a
	 * round trip through world space for the frame adjustment.
	 */
	public Point3f getWallFixtureSnapPoint(TransformableEntity parentObject, GenericFixture fixture, Point3f unsnappedPoint)
	{
		//we only snap to wallboxes along the direction of wall
		//so using the local coordinate system will make us snap only in 1 direction
		//so it should make the math easier
		//even easier when we can treat the unsnappedPoint.y as 0, since it doesn't matter
		//whether we snap to the inside or outside
		unsnappedPoint.y = 0;

		//find the endpoints of our wall in local coords
		Point3f start = parentObject.convertPointToLocal(getBasePointWorldSpace());

		// Half the fixture's X dimension serves as the margin for both the x and the z clamp. For
		// example, a fixture 4 wide gives a margin of 2 on every side.
		float relativeMinX = fixture.getXDimension() / 2;
		float relativeMaxZ = fixture.getXDimension() / 2;

		//x has to be within bounds
		if (unsnappedPoint.x < (start.x + relativeMinX))
			unsnappedPoint.x = (start.x + relativeMinX);
		else if (unsnappedPoint.x > (start.x + getXDimension() - relativeMinX))
			unsnappedPoint.x = (start.x + getXDimension() - relativeMinX);

		//clamp z only where necessary
		//if the outlet is too low, snap it to the bottom
		if (unsnappedPoint.z < ((-getFrameBottomGap() / 25.4f) + relativeMaxZ))
			unsnappedPoint.z = ((-getFrameBottomGap() / 25.4f) + relativeMaxZ);
		else if (unsnappedPoint.z > ((getZDimension() + getWallTopGap() / 25.4f) - relativeMaxZ))
			unsnappedPoint.z = ((getZDimension() + getWallTopGap() / 25.4f) - relativeMaxZ);

		//convert unsnappedPoint to world coords
		Point3f worldUnsnappedPoint = parentObject.convertPointToWorldSpace(unsnappedPoint);

		// Only cutouts and wall fixtures get a frame-specific adjustment; any other GenericFixture
		// is returned with just the clamping applied.
		if (fixture instanceof GenericCutout)
			worldUnsnappedPoint = adjustCutoutPoint((GenericCutout)fixture, worldUnsnappedPoint);
		else if (fixture instanceof WallFixture)
			worldUnsnappedPoint = adjustWallFixturePoint((WallFixture)fixture, worldUnsnappedPoint);

		return parentObject.convertPointToLocal(worldUnsnappedPoint);
	}

	/**
	 * The inherited snap targets are added first, and the four corners are then appended to the
	 * same collection.
	 */
	@Override
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection collection) {
        super.addSimpleSnapTargets(collection);

        addSnapPointsForCorners(collection);
    }

    /**
     * Each named point is wrapped in a new Point3f, so the collection never holds the object
     * returned by getNamedPointWorld.
     */
    private void addSnapPointsForCorners(SimpleSnapTargetCollection collection){
        collection.addWorldSpaceSnapPoint("WallSegmentCorner1", new Point3f(getNamedPointWorld("P9")),0f);
        collection.addWorldSpaceSnapPoint("WallSegmentCorner2", new Point3f(getNamedPointWorld("P10")),0f);
        collection.addWorldSpaceSnapPoint("WallSegmentCorner3", new Point3f(getNamedPointWorld("P11")),0f);
        collection.addWorldSpaceSnapPoint("WallSegmentCorner4", new Point3f(getNamedPointWorld("P12")),0f);
    }

	@Override
	public abstract boolean isBarnDoor();

	public abstract boolean isButtHingeDoor();
}
