/*
 * Snaps one point of an entity onto a target line segment. preSnap measures the rule's world-space
 * snap point against every line stored under its snap key and puts its single best line and point
 * into a results collection shared by several rules. The caller then stores a chosen pair through
 * setToSnapTo. completeSnap or completeSnapWithResult clamps that point onto the segment and
 * passes it to the inherited doSnap, which either moves the entity or only reports the correction.
 * The occupancy helpers and mergeRule work from the same snap key and snap point.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetLine;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

public class SimplePointToLineSnapRule extends SimplePointSnapRule
{
    /**
     * Chosen target line paired with the world-space snap point computed for it in preSnap; while
     * null, completing the snap does nothing and reports no result.
     */
    private Pair<SimpleSnapTargetLine, Point3f> toSnapTo;


    public SimplePointToLineSnapRule(TransformableEntity entity, String snapKey, Point3f localSnapPoint, Float rotation, Vector3f rotationVector,
            float minSnapDistance, boolean onlyDo2DDistanceCheck, boolean onlyDo2DSnap, boolean doReparent)
    {
        super(entity, snapKey, localSnapPoint, rotation, rotationVector, minSnapDistance, onlyDo2DDistanceCheck, onlyDo2DSnap, doReparent);
    }


    public void setToSnapTo(Pair<SimpleSnapTargetLine, Point3f> toSnapTo)
    {
        this.toSnapTo = toSnapTo;
    }


    /**
     * @param entity
     * @param snapKey
     *            when getting snap targets, this will filter out those targets that don't match the provided snap-rule string.
     * @param localSnapPoint
     * @param rotation
     * @param rotationVector
     * @param minSnapDistance
     * @param onlyDo2DDistanceCheck
     * @param onlyDo2DSnap
     *            if true, the snap only corrects x and y; the elevation (z) of the entity is kept.
     * @param doReparent
     * @param doRotationDiffCheck
     * @param rotationDiffDegrees
     */
    public SimplePointToLineSnapRule(TransformableEntity entity, String snapKey, Point3f localSnapPoint, Float rotation, Vector3f rotationVector,
            float minSnapDistance, boolean onlyDo2DDistanceCheck, boolean onlyDo2DSnap, boolean doReparent, boolean doRotationDiffCheck,
            float rotationDiffDegrees)
    {
        super(entity, snapKey, localSnapPoint, rotation, rotationVector, minSnapDistance, onlyDo2DDistanceCheck, onlyDo2DSnap, doReparent,
                doRotationDiffCheck, rotationDiffDegrees);
    }


    public void preSnap(Map<String, Collection<SimpleSnapTargetLine>> snapTargets,
            SortedCollection<Float, Pair<SimplePointToLineSnapRule, Pair<SimpleSnapTargetLine, Point3f>>> results)
    {
        Collection<SimpleSnapTargetLine> targetLines = snapTargets.get(this.snapKey);

        if (targetLines != null)
        {
            // collect best snap target for entity, along with the point on the snap target to which it should snap
            SortedCollection<Float, Pair<SimpleSnapTargetLine, Point3f>> bestSnapToLine = new SortedCollection<Float, Pair<SimpleSnapTargetLine, Point3f>>();
            for (SimpleSnapTargetLine targetLine : targetLines)
            {
                // The snap point is placed as if the entity were already turned to the line's
                // rotation, so the distance is measured where the point would actually end up.
                Point3f worldPointToTest = getWorldSpaceSnapLocation(this.localSnapPoint, this.rotation, targetLine.getWorldSpaceSnapRotation(),
                        this.rotationVector, targetLine.getWorldSpaceSnapRotationVector());
                float distFrom = MathUtilities.calculateDistanceFromPointToLine(worldPointToTest, targetLine.getWorldSpaceStartSnapPoint(),
                        targetLine.getWorldSpaceEndSnapPoint(), this.onlyDo2DDistanceCheck);
                if (distFrom < this.minSnapDistance)
                {
                    // The rotation penalty is the remaining angle divided by pi, folded so it
                    // stays near the 0 to 1 range; a quarter-turn mismatch adds 0.5.
                    float rotationQuality = getRotationQualityAddition(targetLine.getWorldSpaceSnapRotation(), targetLine.getWorldSpaceSnapRotationVector());
                    // The rotation check receives the same penalty value that is added to the
                    // ranking key.
                    if (passRotDiffCheck(rotationQuality))
                    {
                        bestSnapToLine.add(distFrom + rotationQuality, new Pair<SimpleSnapTargetLine, Point3f>(targetLine, worldPointToTest));
                    }
                }
            }

            // the best option for this rule is the first one (lowest key); the snapper decides which rule's result is used.
            Pair<SimpleSnapTargetLine, Point3f> bestSnap = bestSnapToLine.getFirstValue();
            Float bestSnapRanking = bestSnapToLine.getFirstKey();
            // A null key means no line passed both the distance and the rotation checks, so this
            // rule adds nothing to the shared results.
            if (bestSnapRanking != null)
            {
                results.add(bestSnapRanking, new Pair<SimplePointToLineSnapRule, Pair<SimpleSnapTargetLine, Point3f>>(this, bestSnap));
            }
        }   // if target lines compatible
    }   // preSnap()


    /**
     * @return whether a snap completion was actually done
     */
    @Override
    public boolean completeSnap(boolean createTarget)
    {
        // Applies the move and may reparent; the result is false whenever toSnapTo is unset, the
        // line is degenerate, or the entity lacks a solution or parent.
        if (completeSnap(createTarget, true) != null)
        {
            return true;
        }
        return false;
    }   // completeSnap()


    @Override
    public MovementAidResult completeSnapWithResult()
    {
        // Runs with no reparent and no apply, so the entity stays where it is and only the
        // correction and rotation delta are returned.
        return completeSnap(false, false);
    }   // completeSnapWithResult()


    private MovementAidResult completeSnap(boolean createTarget, boolean apply)
    {
        if (this.toSnapTo != null)
        {
            Point3f targetPoint = this.toSnapTo.second;
            Point3f startSnapPoint = this.toSnapTo.first.getWorldSpaceStartSnapPoint();
            Point3f endSnapPoint = this.toSnapTo.first.getWorldSpaceEndSnapPoint();
            // Endpoints are ordered so start is the lower one, which keeps heightDiff below
            // non-negative; the swap copies both points so the line's own points are never
            // modified.
            if (startSnapPoint.z > endSnapPoint.z)
            {
                Point3f temp = new Point3f(startSnapPoint);
                startSnapPoint = new Point3f(endSnapPoint);
                endSnapPoint = temp;
            }
            Point3f projectStartSnapPoint = startSnapPoint;
            Point3f projectEndSnapPoint = endSnapPoint;
            // With the 2D distance check, both endpoints are flattened to z = 0, so the clamping
            // and projection ignore elevation; targetPoint keeps its own z.
            if (this.onlyDo2DDistanceCheck)
            {
                projectStartSnapPoint = new Point3f(startSnapPoint.x, startSnapPoint.y, 0);
                projectEndSnapPoint = new Point3f(endSnapPoint.x, endSnapPoint.y, 0);
            }

            Point3f finalPoint = null;

            // Coinciding endpoints give no direction to project along; in 2D mode this also
            // happens when one end lies directly above the other.
            if (projectStartSnapPoint.equals(projectEndSnapPoint))   // degenerate line, can't get at that snap
            {
                return null;
            }
            // Any failure of this first test clamps to the start point; when it passes, the second
            // test chooses between the interior and the end point.
            if (targetPoint.distance(projectStartSnapPoint) != 0
                    && MathUtilities.calculateDotProduct(projectStartSnapPoint, projectEndSnapPoint, targetPoint) > 0)
            {

                if (targetPoint.distance(projectEndSnapPoint) != 0
                        && MathUtilities.calculateDotProduct(projectEndSnapPoint, projectStartSnapPoint, targetPoint) > 0)
                {
                    // point to snap to is in between start and end points

                    // projection of the target point onto the line
                    finalPoint = MathUtilities.calculateNextPoint(
                            MathUtilities.calculateUnitVector(projectStartSnapPoint, projectEndSnapPoint),
                            (float) Math.sqrt(Math.abs(MathUtilities.calculateDistFromSegStartSq(
                                    MathUtilities.calculateDistanceFromPointToLine(targetPoint, projectStartSnapPoint, projectEndSnapPoint, false),
                                    projectStartSnapPoint, targetPoint))), projectStartSnapPoint);

                    // These distances are taken between the projected points, so they are planar
                    // only when the 2D distance check flattened them.
                    float distBetweenPlanarEndPoints = projectStartSnapPoint.distance(projectEndSnapPoint);
                    float distFromStartToSnapPoint = projectStartSnapPoint.distance(finalPoint);

                    float startPointWorldHeight = startSnapPoint.z;
                    float endPointWorldHeight = endSnapPoint.z;

                    // interpolate the height along the slope of the line (unless the line is vertical)
                    float heightDiff = endPointWorldHeight - startPointWorldHeight;
                    // With the 2D check on, start (0,0,0) and end (4,0,3) give angle atan2(3,4),
                    // whose tan is 0.75, so a snap point 2 along the line gets z = 0 + 2*0.75 =
                    // 1.5.
                    float angle = (float) Math.atan2(heightDiff, distBetweenPlanarEndPoints);
                    // At a right angle the tangent is unbounded, so in that case the projected
                    // height is kept.
                    if (!MathUtilities.isSameFloat(MathUtilities.HALF_PI, angle, 0.00001F))
                    {
                        finalPoint.z = startPointWorldHeight + distFromStartToSnapPoint * (float) Math.tan(angle);
                    }
                }
                else
                {
                    // The target lies at or past the end, so the end point is used; its real
                    // height is restored unless only a 2D snap is wanted.
                    finalPoint = new Point3f(projectEndSnapPoint);    // a new point is being allocated so that source remains unchanged
                    if (!this.onlyDo2DSnap)
                    {
                        finalPoint.z = endSnapPoint.z;
                    }
                }
            }
            else
            {
                // target is at or before the start of the line, so snap to the start point
                finalPoint = new Point3f(projectStartSnapPoint);  // a new point is being allocated so that source remains unchanged
                // The start's real height is restored here, because the projected copy may have
                // had its z flattened to zero.
                if (!this.onlyDo2DSnap)
                {
                    finalPoint.z = startSnapPoint.z;
                }
            }

            // onlyDo2DSnap snapping should keep height of entity constant (so it can as well stay at whatever height it was originally).
            if (this.onlyDo2DSnap)
            {
                // targetPoint is the entity's own world snap point from preSnap, so copying its z
                // leaves the entity's elevation unchanged.
                finalPoint.z = targetPoint.z;
            }

            // The line's rotation is passed so doSnap also turns the entity; the line's creator is
            // passed only when createTarget is set, which is the only case where reparenting can
            // happen.
            return doSnap(this.toSnapTo.first.getWorldSpaceSnapRotation(), this.toSnapTo.first.getWorldSpaceSnapRotationVector(), finalPoint,
                    createTarget ? this.toSnapTo.first.getCreator() : null, apply);
        }   // if toSnapTo != null

        return null;
    }   // completeSnap()


    public Pair<SimpleSnapTargetLine, Point3f> getToSnapTo()
    {
        return this.toSnapTo;
    }


    /**
     * Returns null when the map is empty or holds nothing under this key; otherwise it returns a
     * new list, possibly empty, of the lines the snap point already lies on.
     */
    public Collection<SimpleSnapTargetLine> CollectOccupiedTargets(Map<String, Collection<SimpleSnapTargetLine>> snapTargets)
    {
        if (!snapTargets.isEmpty())
        {
            Collection<SimpleSnapTargetLine> currentTargetLines = snapTargets.get(this.snapKey);
            Collection<SimpleSnapTargetLine> occupiedTargets = new Vector<SimpleSnapTargetLine>();
            if (currentTargetLines != null)
            {
                for (SimpleSnapTargetLine currentTargetLine : currentTargetLines)
                {
                    if (isTargetOccupied(currentTargetLine))
                    {
                        occupiedTargets.add(currentTargetLine);
                    }
                }
                return occupiedTargets;
            }
        }
        return null;
    }   // CollectOccupiedTargets()


    /**
     * Changes the caller's map in place; when the key has no collection, the map is left
     * untouched.
     */
    public void removeCurrentlyOccupiedTargets(Map<String, Collection<SimpleSnapTargetLine>> snapTargets)
    {
        Collection<SimpleSnapTargetLine> currentTargetLines = snapTargets.get(this.snapKey);
        if (currentTargetLines != null)
        {
            Collection<SimpleSnapTargetLine> toReplace = new Vector<SimpleSnapTargetLine>();
            for (SimpleSnapTargetLine currentTargetLine : currentTargetLines)
            {
                if (!isTargetOccupied(currentTargetLine))
                {
                    toReplace.add(currentTargetLine);
                }
            }
            // The key's collection is replaced by a new one holding only the free lines, so the
            // original collection object is never changed.
            snapTargets.put(this.snapKey, toReplace);
        }
    }   // removeCurrentlyOccupiedTargets()


    public boolean isTargetOccupied(SimpleSnapTargetLine targetLine)
    {
        // Tests the snap point at the entity's current placement, so the answer changes once the
        // entity has been moved.
        return MathUtilities.isPointOnLine(targetLine.getWorldSpaceStartSnapPoint(), targetLine.getWorldSpaceEndSnapPoint(),
                this.entity.convertPointToWorldSpace(this.localSnapPoint));
    }   // isTargetOccupied()


    @Override
    protected void mergeRule(SimpleSnapper snapper, Point3f localPoint, Vector3f rotationVector, Float rotation, boolean doRotDiffCheck, float rotDiffThresh)
    {
        // A 3D rotation vector takes precedence and registers a 3D-rotation rule; otherwise the 2D
        // rotation, which may be null, is used, and mergeRuleForEntity supplies at most one of the
        // two.
        if (rotationVector != null)
        {
            snapper.addPointToLineSnapRule_3DRot(this.snapKey, localPoint, rotationVector, this.minSnapDistance, this.onlyDo2DDistanceCheck,
                    this.onlyDo2DSnap, this.doReparent, doRotDiffCheck, rotDiffThresh);
        }
        else
        {
            snapper.addPointToLineSnapRule(this.snapKey, localPoint, rotation, this.minSnapDistance, this.onlyDo2DDistanceCheck, this.onlyDo2DSnap,
                    this.doReparent, doRotDiffCheck, rotDiffThresh);
        }
    }

}   // class SimplePointToLineSnapRule
