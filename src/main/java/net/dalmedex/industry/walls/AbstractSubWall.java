/*
 * Abstract base for a sub-wall: a run between a start and an end intersection that holds wall
 * segments, electrical boxes and a frame style, and that can be measured, painted in plan and
 * elevation, flipped and gripped. Subclasses supply the geometry and the segment handling. The
 * concrete code here is a resize mode kept at class level and shared by every sub-wall, which
 * records either the right or the left side.
 */
package net.dalmedex.industry.walls;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.industry.walls.electrical.ElectricalWallBoxInterface;

public abstract class AbstractSubWall extends TransformableEntity implements Measureable, InfoPaintable,
        ElevationPaintable, PlanDetailPaintable, AutoDimensionable, Flippable, BasicAttributeGrippable {

    /**
     * Copied from IceBoxApp once, when this class is initialised; later changes to the source
     * field are not seen here, though this public field can itself be reassigned.
     */
    public static boolean DEBUG_NEW_SOLVE = IceBoxApp.DEBUG_NEW_WALL_SOLVE;

    /**
     * These are mode codes for RESIZE_TYPE; only their being different matters, since the code
     * compares against them and never uses the numbers.
     */
    private static int RESIZE_RIGHT = 0;
    private static int RESIZE_LEFT = 1;

    /**
     * Because this is static, the mode is global across all sub-walls rather than kept per wall;
     * it starts at right.
     */
    private static int RESIZE_TYPE = RESIZE_RIGHT;

    public abstract AbstractWallSegment getFirstWallSegment();

    public abstract Vector<AbstractWallSegment> getSegments();

    public abstract AbstractIntersection getStartIntersection();

    public abstract boolean areAnyChildrenSelected();

    public abstract float getDesiredSegmentLength();

    public abstract AbstractIntersection getEndIntersection();

    public abstract Point3f getEndPoint();

    public abstract AbstractWallSet getParentWallSet();

    public abstract SegmentInterface getSegmentAt(Point3f pt);

    public abstract String getSegmentHeightAttributeName();

    public abstract Point3f getStartPoint();

    public abstract Color getTrimColor(int option);

    public abstract Object[] getSortedSegments();

    public abstract int getSideForPoint(Point3f pointToCheck, boolean assumeDisplayScale);

    public abstract float getGap(AbstractWallSegment aSegment);

    public abstract String getFrameStyle();

    public abstract void addToBuckets(float distFromStart);

    public abstract void setOldStartPointWorld(Point3f pointOldStartWorld);

    public abstract void setOldEndPointWorld(Point3f pointOldEndWorld);

    public abstract void setSegmentCount(int desiredSegmentCount);

    public abstract void setFrameStyle(String frameStyle);

    public abstract void setEndPointNoCalculation(Point3f pointEnd);

    public abstract void setStartPointNoCalculation(Point3f pointStart);

    public abstract boolean verifySegments();

    public abstract void upgradeSegments();

    public abstract void setSyleOwnerSelected(Attribute frameStyle);

    public abstract void setStartPoint(Point3f point);

    public abstract void setEndPoint(Point3f point);

    public abstract void setStartIntersection(AbstractIntersection iceIntersection);

    public abstract void setEndIntersection(AbstractIntersection iceIntersection);

    public abstract void setAllSegmentsType(String segmentType);

    public abstract void selectAllSegments();

    public abstract boolean isStartSegment(AbstractWallSegment wallSegment);

    public abstract boolean isWallSideA();

    public abstract boolean isFlipped();

    public abstract boolean isEndSegment(AbstractWallSegment wallSegment);

    public abstract float getUserControlledWidth();

    public abstract void validateCachedVariableSegments(float desiredLength);

    /**
     * Varargs, so callers may pass any number of control codes, including none.
     */
    public abstract List<AbstractWallSegment> getSegmentsByControl(String... controlCodes);

    public abstract AbstractIntersection getLastIntersection();

    public abstract AbstractIntersection getFirstIntersection();

    public abstract Vector<ElectricalWallBoxInterface> getAllElectricalBoxes();

    public abstract void createSegments(String segmentClassName);

    public abstract boolean contains(Point3f clickPoint);

    public abstract void cleanUpOverlappingSegments();

    public abstract void addToBuckets(float distFromStart, AbstractWallSet wallSet);

    public abstract AbstractWallSegment createWallSegment(String typeName,
            TypeObject parentType,
            OptionObject parentOptions);

    /**
     * Passes the name, description, type and options unchanged to TransformableEntity.
     */
    public AbstractSubWall(String name, String description, TypeObject typeObject, OptionObject optionObject) {
        super(name, description, typeObject, optionObject);

    }

    /**
     * true selects right and false selects left; the choice lasts for every sub-wall until the
     * next call.
     */
    public static void setResizeAction(boolean rightSide) {
        RESIZE_TYPE = (rightSide) ? RESIZE_RIGHT : RESIZE_LEFT;
    }

    /**
     * setResizeAction only ever stores one of the two codes, so exactly one of resizeLeft and
     * resizeRight is true at any time.
     */
    public static boolean resizeLeft() {
        return (RESIZE_TYPE == RESIZE_LEFT);
    }

    public static boolean resizeRight() {
        return (RESIZE_TYPE == RESIZE_RIGHT);
    }
}
