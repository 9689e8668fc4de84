/*
 * Abstract base for wall intersections, the joints where one or more wall sets meet at a base
 * point. Subclasses supply the arms, pull-backs, connectors and wall-set lookups, and the concrete
 * code here builds on three of those lookups. For snapping, the arm vector is walked as a ring,
 * and a corner snap point is added where the facing sides of each neighbouring pair of arm walls
 * cross. The Connectable methods act only when exactly one wall set (or one segment) is attached.
 * Otherwise they return null or zero. When they do act, they pick an end of that wall by its
 * distance from this intersection and derive a matrix, vector, angle, rotation or new end point
 * from it.
 */
package net.dalmedex.industry.walls;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.junctions.Connectable;
import com.dalmedex.icebox.icecore.plandetails.AbstractIntersectionPlanDetailAspect;
import com.dalmedex.icebox.icecore.plandetails.IcePlanDetailAspect;

import java.util.List;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.extrusions.GenericConnector;

public abstract class AbstractIntersection extends TransformableTriggerUser
        implements HorizontallyWireableParent, Connectable, ILineJointInterface {
	public static final float MIN_DISTANCE_FOR_90ANGUS = 2;

    /**
     * The values of these type codes equal the digit in their names, 1 through 4.
     */
    public static final int TYPE_1WAY = 1;
    public static final int TYPE_2WAY = 2;
    public static final int TYPE_3WAY = 3;
    public static final int TYPE_4WAY = 4;

    public abstract Vector<AbstractIntersectionArm> getAbstractArmsOrderedByIndexWithoutCloning(float referenceRotation);

    public abstract Vector<AbstractIntersectionArm> getAbstractArmsOrderedByIndexWithoutCloning();

    /**
     * The snap-point code treats this order as a ring: each arm is paired with the next and the
     * last with the first, so the corners produced depend on neighbouring arms sitting next to
     * each other here.
     */
    public abstract Vector<AbstractIntersectionArm> getAbstractArmVector();

    /**
     * getConnectionCode casts a lone entry to AbstractWallSegment, so when exactly one segment is
     * returned it must be of that type; null is accepted and handled like any size other than one.
     */
    public abstract Vector<SegmentInterface> getSegmentsFromArms();

    public abstract float getSmallestAngleBetweenArms();

    public abstract float getPullBack(AbstractIntersectionArm.SubwallLocation location, AbstractSubWall subWall);

    /**
     * The connection methods follow the same rule: a null result or any size other than one
     * disables them, and a lone entry is cast to AbstractWallSet.
     */
    public abstract Vector<AbstractWallSet> getWallSetsFromArms();

    public abstract float getZeroRotation();

    public abstract AbstractIntersectionArm getArmAtIndex(int i);

    public abstract CoreFrameStructureInterface createFrameStructure();

    public abstract float getAngledWallPivotPointZOffset();

    public abstract AbstractIntersectionArm getArmForSegment(SegmentInterface segment);

    public abstract float getBisectingAngle();

    public abstract GenericConnector getConnector();

    public abstract GenericConnector getConnector(AbstractWallSegment wallSegment);

    public abstract int getIntersectionType();

    public abstract AbstractIntersectionArm getGenericOppositeArm(AbstractIntersectionArm arm);

    public abstract String getWallRemainderFrameStyleName();

    public abstract boolean isStickBuiltIntersection();

    public abstract boolean isWallRemainderIntersection(AbstractSubWall wall);

    public abstract Vector<AbstractIntersectionArm> getAbstractArmsOrderedByIndex();

    public abstract boolean isPost();

    public abstract boolean oversizesTiles();

    public abstract void setConnectorAttributes(AbstractWallSegment arm);

    public abstract boolean wallShouldBreak(AbstractWallSet wall);

    @Override
    public abstract String getPlanDetailCompareKey();

    @Override
    public abstract PlanDetailEntity addPlanDetail(Point3f pt, float extraWidth);

    public abstract boolean isVariableAngleIntersection();

    public abstract void move(float rotation, float distance);

    public abstract void calculateVariablePullBacks();

    public abstract Point3f[] getBasePointsOfOtherIntersectionsInArmsOrder();

    public abstract AbstractIntersection getMovingIntersection(Vector movingIntersections, int movableEndPoint);

    public abstract float getPullbackForArmDirectedOnMe(AbstractIntersection otherIntersection);

    public abstract void setReferenceRotation(float extraRotation);

    public abstract AbstractWallSet getWallSetIntersectionMovesAlong(AbstractWallSet wallset,
            AbstractWallSet initialLastSelectedWall);

    public abstract float getBaseTrimAdjustmentLength();

    public abstract AbstractIntersectionArm getOppositeAbstractArm(AbstractIntersectionArm arm);

    public abstract void addArm(AbstractWallSet wall, float param);

    public abstract void changeArmRotations(float changeAmount);

    public abstract AbstractIntersectionArm findArm(float angle);

    public abstract String getCeilingConditionType(AbstractSubWall subwall);

    public abstract String getWallTypeAsString(SegmentInterface segment, AbstractWallSet wall);

    public abstract boolean hasChanged();

    public abstract boolean is180DegreeIntersection();

    public abstract void pushIntentToWallAttributes(String intent);

    public abstract void handleSelectionMousePressedFromWallSet(Ray ray,
            boolean selecting,
            boolean dual,
            Point3f intersection,
            float tolerance);

    public abstract void validateIntersectionArms();

    public abstract boolean isWallInThisIntersection(AbstractWallSet wall);

    public abstract boolean isCuttableSpandrel();

    public abstract AbstractWallSet getPreciseSelectWallSet();

    public abstract void setWallsetModifiedBecauseAdditionalPullbackHasChanged(Attribute additionalPullbackOfArmAttribute);

    public abstract void setWallsetModifiedBecausePullbackForMitredSpandrelHasChanged(String armName);

    public abstract void setWallsetsModifiedBecausePullbacksFor120IntersectionHaveChanged();

    public abstract boolean isMitredSpandrelIntersection();

    public abstract boolean isSpandrelIntersection();

    public abstract Vector<AbstractSubWall> getSubWallsFromArms();

    public abstract void setArmWallsModified();

    public abstract Vector<GenericConnector> getGenericConnectors();

    public abstract void upgrade(AbstractWallSet wallFrom, AbstractWallSet wallTo);

    public abstract boolean is90AngusIntersection();

    public abstract boolean isSnappableILineInThisIntersection(SnappableILine line);

    public abstract boolean isIntersectionOnSnapLine(SnappableILine line);

    public abstract Vector<AbstractIntersectionArm> getGenericArmVector();

    public abstract int assignAssemblyIndex(int index);

    public abstract float getArmAngleTolerance();

    /**
     * Defaults to false; subclasses may override it.
     */
    public boolean isDoubleBarnBullet() {
        return false;
    }

    /**
     * Keeps the inherited snap targets and then appends the arm-corner points after them.
     */
    @Override
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection snapTargetCollection)
    {
        super.addSimpleSnapTargets(snapTargetCollection);

        addSnapPointsBetweenAllArms(snapTargetCollection);
    }

    /**
     * Needs at least two arms, since a single arm has no neighbour to form a corner; with two arms
     * the pairs are (0,1) and (1,0), giving one corner on each side of the joint.
     */
    private void addSnapPointsBetweenAllArms(SimpleSnapTargetCollection snapTargetCollection) {

        final Vector<AbstractIntersectionArm> abstractArmVector = getAbstractArmVector();
        if (abstractArmVector.size() > 1) {

            for (int i = 0; i < abstractArmVector.size(); i++) {

                final AbstractIntersectionArm arm = abstractArmVector.get(i);
                // The modulo wraps the last arm back to the first.
                final AbstractIntersectionArm next = abstractArmVector.get((i + 1) % abstractArmVector.size());
                final AbstractWallSet armWallSet = arm.getWallSet();
                final AbstractWallSet nextWallSet = next.getWallSet();
                // Half the wall depth is the offset from the wall's centre line to its face.
                final float armHalfDepth = armWallSet.getYDimension() / 2.0f;
                final float nextHalfDepth = nextWallSet.getYDimension() / 2.0f;

                // The points are copied, so the swapping and offsetting below never alter the wall
                // sets' own points.
                final Point3f armWorldStart = new Point3f(armWallSet.getStartPoint3f());
                final Point3f armWorldEnd = new Point3f(armWallSet.getEndPoint3f());
                final Point3f nextWorldStart = new Point3f(nextWallSet.getStartPoint3f());
                final Point3f nextWorldEnd = new Point3f(nextWallSet.getEndPoint3f());

                // Reorients both lines so that they start at the shared point. If the starts
                // already match, nothing changes. If the arm start meets the next end, the next
                // line is reversed; if the arm end meets the next start, the arm line is reversed.
                // In any other case both are reversed, which lines them up when the two ends meet.
                // epsilonEquals allows 0.001 on each coordinate.
                if (!armWorldStart.epsilonEquals(nextWorldStart, 0.001f)) {
                    if (armWorldStart.epsilonEquals(nextWorldEnd, 0.001f)) {
                        swapPoints(nextWorldStart, nextWorldEnd);
                    } else if (armWorldEnd.epsilonEquals(nextWorldStart, 0.001f)) {
                        swapPoints(armWorldStart, armWorldEnd);
                    } else {
                        swapPoints(nextWorldStart, nextWorldEnd);
                        swapPoints(armWorldStart, armWorldEnd);
                    }
                }

                // armDirection keeps the full wall length for building the face line, while the
                // normalized copy is used for the perpendicular.
                final Vector3f initialArmDirection = new Vector3f(armWorldEnd);
                initialArmDirection.sub(armWorldStart);
                final Vector3f armDirection = new Vector3f(initialArmDirection);
                initialArmDirection.normalize();

                final Vector3f initialNextDirection = new Vector3f(nextWorldEnd);
                initialNextDirection.sub(nextWorldStart);
                final Vector3f nextDirection = new Vector3f(initialNextDirection);
                initialNextDirection.normalize();

                // Perpendiculars are taken about world Z, so the face offsets lie in the XY plane.
                final Vector3f up = new Vector3f(0, 0, 1);

                final Vector3f armStartCornerDirection = new Vector3f();
                // up × arm points to the arm's left: an arm along +X gives +Y.
                armStartCornerDirection.cross(up, initialArmDirection);
                armStartCornerDirection.normalize();

                final Point3f armStartToEndOfAOuterPoint = new Point3f(armWorldStart);
                // scale changes the direction vector in place, so the start is pushed out by half
                // the depth to the face, and the face line then runs the full wall length from
                // there.
                armStartCornerDirection.scale(armHalfDepth);
                armStartToEndOfAOuterPoint.add(armStartCornerDirection);
                final Point3f armEndToEndOfAOuterPoint = new Point3f(armStartToEndOfAOuterPoint);
                armEndToEndOfAOuterPoint.add(armDirection);

                final Vector3f nextStartCornerDirection = new Vector3f();
                // The operand order is reversed here, so this points to the next arm's right: a
                // next arm along +Y gives +X. The two offsets thus face into the same gap between
                // the arms.
                nextStartCornerDirection.cross(initialNextDirection, up);
                nextStartCornerDirection.normalize();

                final Point3f nextStartToEndOfAOuterPoint = new Point3f(nextWorldStart);
                nextStartCornerDirection.scale(nextHalfDepth);
                nextStartToEndOfAOuterPoint.add(nextStartCornerDirection);
                final Point3f nextEndToEndOfAOuterPoint = new Point3f(nextStartToEndOfAOuterPoint);
                nextEndToEndOfAOuterPoint.add(nextDirection);

                // Example: an arm from (0,0,0) along +X with depth 4 gives the face line y = 2; a
                // next arm along +Y with depth 6 gives the face line x = 3; the faces cross at
                // (3,2,0), the corner between the arms.
                final Point3d intersectionPoint = new Point3d();
                final MathUtilities.LineIntersectionType
                        type =
                        MathUtilities
                                .lineIntersectsLine(new Point3d(armStartToEndOfAOuterPoint),
                                                    new Point3d(armEndToEndOfAOuterPoint),
                                                    new Point3d(nextStartToEndOfAOuterPoint),
                                                    new Point3d(nextEndToEndOfAOuterPoint),
                                                    intersectionPoint);

                // Only a result other than these two types becomes a snap point; the suffix i
                // keeps each name unique per arm pair.
                if (type != MathUtilities.LineIntersectionType.NO_INTERSECTION
                        && type != MathUtilities.LineIntersectionType.INTERSECT_INFINITE) {
                    snapTargetCollection
                            .addWorldSpaceSnapPoint("intersectionCorner" + i, new Point3f(intersectionPoint), 0f);
                }
            }

        }
    }

    /**
     * Swaps the coordinates in place, so callers keep their references but the contents change.
     */
    private static void swapPoints(final Point3f one, final Point3f two) {
        final Point3f temp = new Point3f();
        temp.set(one);
        one.set(two);
        two.set(temp);
    }

    public AbstractIntersection(String name, TypeObject typeObject, OptionObject optionObject) {
        super(name, typeObject, optionObject);
    }

    @Override
    protected void createAspects() {
        super.createAspects();

        this.putAspect(IcePlanDetailAspect.class, new AbstractIntersectionPlanDetailAspect());
    }

    @Override
    public String getConnectionCode() {

        final List segmentsFromArms = getSegmentsFromArms();
        if ((segmentsFromArms != null) && (segmentsFromArms.size() == 1)) {
            final AbstractWallSegment segment = (AbstractWallSegment)segmentsFromArms.get(0);
            return segment.getThickness() + "";
        }
        return null;
    }

    @Override
    public Matrix4f calculateConnectionMatrix() {

        final List wallSetsFromArms = getWallSetsFromArms();
        if ((wallSetsFromArms != null) && (wallSetsFromArms.size() == 1)) {
            final AbstractWallSet armWallSet = (AbstractWallSet)wallSetsFromArms.get(0);
            final Matrix4f transformation = new Matrix4f();
            transformation.setIdentity();

            final Matrix4f translation = new Matrix4f();
            translation.setIdentity();
            translation.setTranslation(new Vector3f(getBasePointWorldSpace()));

            final Matrix4f rotation = new Matrix4f();
            rotation.setIdentity();

            //Get a point away from the position we are sitting on
            final Point3f originPoint = getBasePointWorldSpace();
            final Point3f segmentBasePoint = armWallSet.getBasePointWorldSpace();
            final Point3f segmentEndPoint = armWallSet
                    .convertPointToWorldSpace(new Point3f(armWallSet.getLength(), 0, 0));

            // Uses the wall end farther from the intersection, keeping the base point on a tie, so
            // the direction is taken along the wall rather than between two nearly equal points.
            Point3f secondPoint = segmentBasePoint;

            if (originPoint.distance(segmentEndPoint) > originPoint.distance(segmentBasePoint)) {
                secondPoint = segmentEndPoint;
            }
            rotation.rotZ(MathUtilities.normalizeRotation(MathUtilities.calculateRotation(secondPoint,
                    originPoint), true));

            // translation × rotation places the frame; inverting it turns it into a world-to-frame
            // transform.
            transformation.mul(translation);
            transformation.mul(rotation);
            transformation.invert();

            final Point3f testPoint = new Point3f(segmentBasePoint);
            final Point3f test2Point = new Point3f(segmentEndPoint);
            transformation.transform(testPoint);
            transformation.transform(test2Point);

            return transformation;
        }
        return null;
    }

    @Override
    public Vector3f calculateConnectionVector(Matrix4f baseSpaceMatrix) {

        final List wallSetsFromArms = getWallSetsFromArms();
        if ((wallSetsFromArms != null) && (wallSetsFromArms.size() == 1)) {
            final AbstractWallSet armWallSet = (AbstractWallSet)wallSetsFromArms.get(0);
            final Point3f originPoint = MathUtilities.convertSpaces(new Point3f(), this, armWallSet);
            final Point3f segmentBasePoint = new Point3f();
            final Point3f segmentEndPoint = new Point3f(armWallSet.getLength(), 0, 0);
            Point3f secondPoint;

            if (originPoint.distance(segmentBasePoint) > originPoint.distance(segmentEndPoint)) {
                secondPoint = armWallSet.convertPointToWorldSpace(segmentBasePoint);
            } else {
                secondPoint = armWallSet.convertPointToWorldSpace(segmentEndPoint);
            }

            // Converts the local intersection point back to world space so both points are in the
            // same space before baseSpaceMatrix is applied.
            final Point3f wallSpacePoint = armWallSet.convertPointToWorldSpace(originPoint);

            baseSpaceMatrix.transform(secondPoint);
            baseSpaceMatrix.transform(wallSpacePoint);

            //Build a vector from the adjust point back toward segment 0

            wallSpacePoint.sub(secondPoint);

            // The result runs from the far wall end to the intersection, expressed in the space
            // that baseSpaceMatrix maps into.
            return new Vector3f(wallSpacePoint);
        }
        return null;
    }

    @Override
    public Float calculateConnectionAngle(Matrix4f baseSpaceMatrix) {

        final List wallSetsFromArms = getWallSetsFromArms();
        if ((wallSetsFromArms != null) && (wallSetsFromArms.size() == 1)) {
            final AbstractWallSet armWallSet = (AbstractWallSet)wallSetsFromArms.get(0);
            //Get a point away from the position we are sitting on
            final Point3f originPoint = getBasePointWorldSpace();
            final Point3f segmentBasePoint = armWallSet.getBasePointWorldSpace();
            final Point3f segmentEndPoint = armWallSet
                    .convertPointToWorldSpace(new Point3f(armWallSet.getLength(), 0, 0));

            Point3f secondPoint = segmentBasePoint;

            if (originPoint.distance(segmentEndPoint) > originPoint.distance(segmentBasePoint)) {
                secondPoint = segmentEndPoint;
            }

            // Copies are transformed so the world points stay untouched; the angle between the
            // transformed points is normalized before it is returned.
            final Point3f testPoint = new Point3f(secondPoint);
            final Point3f test2Point = new Point3f(originPoint);
            baseSpaceMatrix.transform(testPoint);
            baseSpaceMatrix.transform(test2Point);

            return (MathUtilities.normalizeRotation(MathUtilities.calculateRotation(testPoint, test2Point), true));
        }
        return null;
    }

    @Override
    public Point3f getCenterPointWorldSpace() {
        return getBasePointWorldSpace();
    }

    @Override
    public Point3f applyConnectionAdjustment(double baseSpaceAdjustment) {

        final List wallSetsFromArms = getWallSetsFromArms();
        if ((wallSetsFromArms != null) && (wallSetsFromArms.size() == 1)) {
            final AbstractWallSet armWallSet = (AbstractWallSet)wallSetsFromArms.get(0);
            final Point3f originPoint = MathUtilities.convertSpaces(new Point3f(), this, armWallSet);
            final Point3f segmentBasePoint = new Point3f();
            final Point3f segmentEndPoint = new Point3f(armWallSet.getLength(), 0, 0);
            armWallSet.setModified(true);
            armWallSet.setChildrenModified(true);
            setModified(true);
            setChildrenModified(true);
            // This is a strict less-than, so when both ends are equally near, the end-point branch
            // runs.
            if (originPoint.distance(segmentBasePoint) < originPoint.distance(segmentEndPoint)) {

                final Point3f wallPoint = armWallSet.convertPointToWorldSpace(new Point3f());
                final Point3f wallEndPoint = armWallSet
                        .convertPointToWorldSpace(new Point3f(armWallSet.getLength(), 0, 0));
                // The end-to-start vector points away from the wall past its start, and it is the
                // direction handed to getPointAlongVector with the world start as origin.
                wallPoint.sub(wallEndPoint);

                final Vector3f testVector = new Vector3f(wallPoint);
                final Point3f newPoint =
                        MathUtilities
                                .getPointAlongVector((float)baseSpaceAdjustment, armWallSet.getBasePointWorldSpace(),
                                                     testVector);
                armWallSet.setStartPoint(newPoint);
                return (newPoint);
            } else {
                // The end moves along local X: a length of 100 with an adjustment of 5 puts the
                // end at local (105,0,0), and a negative adjustment shortens the wall.
                final Point3f newEndPoint = armWallSet
                        .convertPointToWorldSpace(new Point3f(armWallSet.getLength() + (float)baseSpaceAdjustment, 0,
                                                              0));
                armWallSet.setEndPoint(newEndPoint);
                return (newEndPoint);
            }
        }
        return null;

    }

    @Override
    public IceEntity getConnectionHost() {
        return getGeneralSnapSet();
    }

    @Override
    public double getConnectionRotationWorldSpace() {

        final List wallSetsFromArms = getWallSetsFromArms();
        if ((wallSetsFromArms != null) && (wallSetsFromArms.size() == 1)) {
            final AbstractWallSet armWallSet = (AbstractWallSet)wallSetsFromArms.get(0);
            final Point3f originPoint = MathUtilities.convertSpaces(new Point3f(), this, armWallSet);
            final Point3f segmentBasePoint = new Point3f();
            final Point3f segmentEndPoint = new Point3f(armWallSet.getLength(), 0, 0);
            if (originPoint.distance(segmentBasePoint) < originPoint.distance(segmentEndPoint)) {
                return (MathUtilities.normalizeRotation(MathUtilities.calculateRotation(armWallSet
                        .convertPointToWorldSpace(new Point3f(1, 0, 0)), armWallSet
                        .convertPointToWorldSpace(new Point3f(0, 0, 0))), true));
            }
            return (armWallSet.getRotationWorldSpace());
        }
        return (0);

    }

}
