/*
 * Decides which entities take part in a cluster elevation view, and works out that view's
 * horizontal extent and height. Both shouldEntityDrawInClusterElevation overloads compare unit
 * directions from the midpoint of the user-clicked plane segment, one toward the clicked cluster
 * point and one toward each of an entity's end points. calculateMaxes walks the cluster's
 * referenced parents and projects each parent's end points onto the clicked plane line through
 * calculateLeftAndRightPoints. It sorts those points to either side of the midpoint with
 * isRightOfMidPointOnPlane, writes the extreme points into the caller's two Point3f arguments and
 * returns the tallest elevation height. isClusterElevationSelected checks a solution's selection
 * for cluster entities.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceElevationSetAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ClusterElevationPaintable;

public class ElevationClusterUtilities {

    /**
     * @param entity
     * @param aspect
     * @return boolean, true is should draw, false is shouldn't be drawn
     */
    public static boolean shouldEntityDrawInClusterElevation(ElevationClusterEntity entity, IceElevationSetAspect aspect) {
        // Both flags start false, so a null entity or aspect returns false; the result is true
        // only when the start and the end point both lie on the clicked side of the midpoint.
        boolean rightMost = false;
        boolean leftMost = false;
        if ((entity != null) && (aspect != null)) {
            Point3f entP1 = aspect.getStartPointForClusterElevation(entity);
            Point3f entP2 = aspect.getEndPointForClusterElevation(entity);
            Point3f entMidPoint = MathUtilities.calculateMidpoint(entity.getUserClickedPlaneStart(), entity.getUserClickedPlaneEnd());
            Point3f userClicked = entity.getUserClickedClusterPoint();
            // now calculate angles
            Vector3f v1 = new Vector3f(userClicked.x - entMidPoint.x, userClicked.y - entMidPoint.y, userClicked.z - entMidPoint.z);
            // After normalizing, each dot product below is the cosine of an angle, and only its
            // sign is tested; for example, with the midpoint at the origin, the click at (0,1,0)
            // and a start point at (1,1,0), v2 is about (0.707,0.707,0), the dot product is 0.707
            // and the start point counts.
            v1.normalize();
            Vector3f v2 = new Vector3f(entP1.x - entMidPoint.x, entP1.y - entMidPoint.y, entP1.z - entMidPoint.z);
            v2.normalize();
            // A point exactly perpendicular to the clicked direction gives 0, which does not
            // count; a point equal to the midpoint gives a zero-length vector whose normalized
            // components are NaN, so that test also fails.
            float angle = v2.dot(v1);
            if (angle > 0) {
                rightMost = true;
            }
            Vector3f v3 = new Vector3f(entP2.x - entMidPoint.x, entP2.y - entMidPoint.y, entP2.z - entMidPoint.z);
            v3.normalize();
            angle = v3.dot(v1);
            if (angle > 0) {
                leftMost = true;
            }
        }
        return (rightMost && leftMost);
    }

    /**
     * @param entity
     * @param cep
     * @return boolean, true is should draw, false is shouldn't be drawn
     */
    public static boolean shouldEntityDrawInClusterElevation(ElevationClusterEntity entity, ClusterElevationPaintable cep) {
        // Same test as the overload above, but the entity's end points come from the
        // ClusterElevationPaintable instead of the elevation-set aspect.
        boolean rightMost = false;
        boolean leftMost = false;
        if ((entity != null) && (cep != null)) {
            Point3f entP1 = cep.getStartPoint3fForClusterElevation(entity);
            Point3f entP2 = cep.getEndPoint3fForClusterElevation(entity);
            Point3f entMidPoint = MathUtilities.calculateMidpoint(entity.getUserClickedPlaneStart(), entity.getUserClickedPlaneEnd());
            Point3f userClicked = entity.getUserClickedClusterPoint();
            // now calculate angles
            Vector3f v1 = new Vector3f(userClicked.x - entMidPoint.x, userClicked.y - entMidPoint.y, userClicked.z - entMidPoint.z);
            v1.normalize();
            Vector3f v2 = new Vector3f(entP1.x - entMidPoint.x, entP1.y - entMidPoint.y, entP1.z - entMidPoint.z);
            v2.normalize();
            float angle = v2.dot(v1);
            if (angle > 0) {
                rightMost = true;
            }
            Vector3f v3 = new Vector3f(entP2.x - entMidPoint.x, entP2.y - entMidPoint.y, entP2.z - entMidPoint.z);
            v3.normalize();
            angle = v3.dot(v1);
            if (angle > 0) {
                leftMost = true;
            }
        }
        return (rightMost && leftMost);
    }

    public static float calculateMaxes(Point3f leftMost, Point3f rightMost, ElevationClusterEntity entity) {
        // maxHeight only ever grows from here, so the returned height is at least 10, and it is
        // exactly 10 when any argument is null; in that case the two output points are left
        // untouched.
        float maxHeight = 10.0f;
        if ((leftMost != null) && (rightMost != null) && (entity != null)) {
            List parents = entity.getReferencedParents();
            Point3f p1 = entity.getUserClickedPlaneStart();
            Point3f p2 = entity.getUserClickedPlaneEnd();
            Point3f midPoint = MathUtilities.calculateMidpoint(p1, p2);
            Point3f right = null;
            Point3f left = null;
            Vector rightSideProjectedPoints = new Vector();
            Vector leftSideProjectedPoints = new Vector();
            for (Object parent1 : parents) {
                IceEntity parent = (IceEntity) parent1;
                Point3f entP1 = null;
                Point3f entP2 = null;
                // An elevation-set aspect takes priority, and its points are used without the draw
                // test; only parents that fall back to ClusterElevationPaintable are filtered by
                // shouldEntityDrawInClusterElevation; parents with neither contribute nothing.
                IceElevationSetAspect ep = parent.findAspect(IceElevationSetAspect.class);
                if (ep != null) {
                    entP1 = ep.getStartPointForClusterElevation(entity);
                    entP2 = ep.getEndPointForClusterElevation(entity);
                } else if (parent instanceof ClusterElevationPaintable) {
                    // only do if is portion of the cluster elevation
                    if (!shouldEntityDrawInClusterElevation(entity, (ClusterElevationPaintable) parent)) {
                        continue;
                    }
                    ClusterElevationPaintable cep = (ClusterElevationPaintable) parent;
                    entP1 = cep.getStartPoint3fForClusterElevation(entity);
                    entP2 = cep.getEndPoint3fForClusterElevation(entity);
                }
                if ((entP1 != null) && (entP2 != null)) {
                    maxHeight = calculateLeftAndRightPoints(entP1, entP2, entity, maxHeight, p1, p2, midPoint,
                            rightSideProjectedPoints, leftSideProjectedPoints, parent);
                }
            }
            // The right end is the right-side projection farthest from the midpoint, and on equal
            // distances the later point wins; for distances 2 and 5 the point at 5 is chosen. With
            // no right-side points, the left-side point nearest the midpoint is used instead; with
            // no points at all, the result stays a copy of the midpoint.
            Point3f tempMax = (Point3f) midPoint.clone();
            if (rightSideProjectedPoints.size() > 0) {
                for (Point3f tp : (Vector<Point3f>) rightSideProjectedPoints) {
                    if (midPoint.distance(tp) >= midPoint.distance(tempMax)) {
                        tempMax = tp;
                    }
                }
            } else if (leftSideProjectedPoints.size() > 0) {
                tempMax = (Point3f) leftSideProjectedPoints.elementAt(0);
                for (Point3f tp : (Vector<Point3f>) leftSideProjectedPoints) {
                    if (midPoint.distance(tp) <= midPoint.distance(tempMax)) {
                        tempMax = tp;
                    }
                }
            }
            right = tempMax;
            // The caller's Point3f is updated field by field, because reassigning the parameter
            // would not reach the caller.
            rightMost.x = right.x;
            rightMost.y = right.y;
            rightMost.z = right.z;
            // Mirror of the right-end search: the farthest left-side point, otherwise the nearest
            // right-side point, otherwise the midpoint.
            tempMax = (Point3f) midPoint.clone();
            if (leftSideProjectedPoints.size() > 0) {
                for (Point3f tp : (Vector<Point3f>) leftSideProjectedPoints) {
                    if (midPoint.distance(tp) >= midPoint.distance(tempMax)) {
                        tempMax = tp;
                    }
                }
            } else if (rightSideProjectedPoints.size() > 0) {
                tempMax = (Point3f) rightSideProjectedPoints.elementAt(0);
                for (Point3f tp : (Vector<Point3f>) rightSideProjectedPoints) {
                    if (midPoint.distance(tp) <= midPoint.distance(tempMax)) {
                        tempMax = tp;
                    }
                }
            }
            left = tempMax;
            leftMost.x = left.x;
            leftMost.y = left.y;
            leftMost.z = left.z;
        }
        return maxHeight;
    }

    private static float calculateLeftAndRightPoints(Point3f entP1, Point3f entP2, ElevationClusterEntity entity,
                                                     float maxHeight, Point3f p1, Point3f p2, Point3f midPoint,
                                                     Vector<Point3f> rightSideProjectedPoints, Vector<Point3f> leftSideProjectedPoints,
                                                     IceEntity parent) {
        // Both end points are projected onto the line through p1 and p2, then appended to
        // whichever caller-owned list matches their side; the return value is the larger of
        // maxHeight and a TransformableEntity parent's elevation height.
        Point3f projectedPoint1 = MathUtilities.calculatePointNormalProjection2D(p1, p2, entP1);
        Point3f projectedPoint2 = MathUtilities.calculatePointNormalProjection2D(p1, p2, entP2);
        // now determine which side of the line each point is on, with respect to the midpoint
        if (isRightOfMidPointOnPlane(projectedPoint1, midPoint, entity.getUserClickedClusterPoint())) {
            rightSideProjectedPoints.add(projectedPoint1);
        } else {
            leftSideProjectedPoints.add(projectedPoint1);
        }
        if (isRightOfMidPointOnPlane(projectedPoint2, midPoint, entity.getUserClickedClusterPoint())) {
            rightSideProjectedPoints.add(projectedPoint2);
        } else {
            leftSideProjectedPoints.add(projectedPoint2);
        }
        if (parent instanceof TransformableEntity) {
            if (maxHeight < ((TransformableEntity) parent).getElevationHeight()) {
                maxHeight = ((TransformableEntity) parent).getElevationHeight();
            }
        }
        return maxHeight;
    }

    public static boolean isRightOfMidPointOnPlane(Point3f p1, Point3f mid, Point3f pPlane) {
        // Returns true only when the unit direction from mid to p1 matches this normalized vector
        // within 0.001 on every component; any other direction returns false, so the point is
        // filed on the left.
        Vector3f parallelVector = MathUtilities.calculateNormalFromPoints(mid, pPlane);
        Vector3f fromMidToGivenPoint = new Vector3f(p1.x - mid.x, p1.y - mid.y, p1.z - mid.z);
        parallelVector.normalize();
        fromMidToGivenPoint.normalize();
        if (MathUtilities.isSameFloat(parallelVector.x, fromMidToGivenPoint.x, .001f)
                && MathUtilities.isSameFloat(parallelVector.y, fromMidToGivenPoint.y, .001f)
                && MathUtilities.isSameFloat(parallelVector.z, fromMidToGivenPoint.z, .001f)) {
            return true;
        }
        return false;
    }


    public static boolean isClusterElevationSelected(Solution sol) {
        // A null solution, or one with no selected ElevationClusterEntity, gives false.
        if (sol != null) {
            List clusters = sol.getSelectedEntitiesByClass(ElevationClusterEntity.class, false);
            if (clusters.size() > 0) {
                return true;
            }
        }
        return false;
    }

}
