/*
 * Matches free points of one snappable object against the edges of another and builds the shift
 * that moves a point onto an edge. getRuleQuality scores every edge and point pair by the point's
 * distance to the edge segment, divided by priority. It rejects pairs whose owners are parallel or
 * antiparallel, and it records the winning pair and its snap location in inherited fields
 * (bestSnapperSnapEntity, bestSnappeeSnapEntity, calcPoint). processRule reads those fields, so
 * one of the scanning methods must run first. getAllSatisfiedSnapTransforms emits one processRule
 * transform for every passing pair instead of only the best one.
 */
package net.lanmerex.icelib.main.snapping;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

public class ILinePointToLineSnappingRule extends PointToLineSnappingRule
{
    /**
     * Public, static and non-final, so a change here affects every instance. It caps the final
     * priority-scaled score in getRuleQuality and, unlike the per-pair range test, is not divided
     * by Render2D.viewScaleModified.
     */
    static public float localThreshold = ILine.iLineSnapRange;

    public ILinePointToLineSnappingRule(String mySnapKeyName, String otherSnapKeyName)
    {
        super(mySnapKeyName, otherSnapKeyName);
    }

    public ILinePointToLineSnappingRule(String mySnapKeyName, String otherSnapKeyName, String name, int priority)
    {
        super(mySnapKeyName, otherSnapKeyName, name, priority);
    }

    public ILinePointToLineSnappingRule(SnapKey mySnapKey, SnapKey otherSnapKey)
    {
        super(mySnapKey, otherSnapKey);
    }

    /**
     * Returns the best score over pairs of a free snapper point and an edge whose owner is not
     * snap-hidden. Lower is better, and Float.MAX_VALUE means no match. The winning pair is left
     * in bestSnapperSnapEntity and bestSnappeeSnapEntity for processRule. calcPoint is set to the
     * snap location of the winning pair.
     */
    public float getRuleQuality(Snappable snapper, Snappable snappee, boolean populateTransforms)
    {
        this.snappee = snappee;
        this.snapper = snapper;

        float bestRuleQuality = Float.MAX_VALUE;
        // tempDistance is a shared field, reset so a stale value from an earlier call cannot leak
        // into this scan.
        tempDistance = Float.MAX_VALUE;

        int numCycles = 0;

        WorldSnappingData snapperWorldSnapData = snapper.getWorldSnapData();
        WorldSnappingData snappeeWorldSnapData = snappee.getWorldSnapData();

        // Snapper entities are looked up by mySnapKey and snappee entities by otherSnapKey, so the
        // key pairing sets which side supplies points and which supplies edges.
        Vector snapperMatches = snapperWorldSnapData.getAllInstancesByKey(mySnapKey);
        Vector snappeeMatches = snappeeWorldSnapData.getAllInstancesByKey(otherSnapKey);

        for (SnappingEntity snappeeMatch : (Vector<SnappingEntity>) snappeeMatches)
        {
            // Edges on snap-hidden owners are never candidates.
            if (snappeeMatch.getOwner().isSnapHide())
            {
                continue;
            }

            for (SnappingEntity snapperObject : (Vector<SnappingEntity>) snapperMatches)
            {
                if (snapperObject.isFree())
                {
                    // The keys must resolve to a SnapPoint on the snapper side and a SnappingEdge
                    // on the snappee side, or these casts throw ClassCastException.
                    SnapPoint snapperNode = (SnapPoint) snapperObject;
                    SnappingEdge snappeeEdge = (SnappingEdge) snappeeMatch;

                    Point3f edgeMidPoint = snappeeEdge.getWorldMidPoint3f();
                    Point3f edgeStartPoint = snappeeEdge.getStartPoint().getWorldPoint();
                    Point3f edgeEndPoint = snappeeEdge.getEndPoint().getWorldPoint();
                    Point3f beamPoint = snapperNode.getWorldMidPoint3f();

                    // Only x and y are used, so the edge test works in the XY plane and ignores z.
                    Line2D.Float edgeLine = new Line2D.Float(edgeStartPoint.x, edgeStartPoint.y,
                            edgeEndPoint.x, edgeEndPoint.y);

                    tempPoint1 = edgeMidPoint;
                    double dist1 = snapperNode.getWorldMidPoint3f().distance(calcPoint);
                    double dist2 = snappeeEdge.getStartPoint().getWorldPoint().distance(calcPoint);
                    double dist3 = snappeeEdge.getEndPoint().getWorldPoint().distance(calcPoint);

                    // Shortest XY distance from the point to the segment, not to the infinite
                    // line. For a segment from (0,0) to (10,0), point (3,4) gives 4 and point
                    // (13,4) gives 5, measured to the end (10,0).
                    tempDistance = (float) edgeLine.ptSegDist(snapperNode.getWorldMidPoint3f().x,
                            snapperNode.getWorldMidPoint3f().y);

                    Snappable owner1ProMary = snappeeEdge.getOwner();
                    Snappable owner2ProMary = snapperNode.getOwner();
                    // Both owners must be TransformableEntity, otherwise these casts throw.
                    float owner1Rot = ((TransformableEntity) owner1ProMary).getRotationWorldSpace();
                    float owner2Rot = ((TransformableEntity) owner2ProMary).getRotationWorldSpace();

                    // When the point's owner is not a BasicILine, rotations that match within
                    // 0.005 or differ by π are disqualified. For example, 1.0 and 1.0+π are
                    // rejected, while angles that differ by 2π are not caught.
                    if (!(owner2ProMary instanceof BasicILine) &&
                            (MathUtilities.isSameFloat(owner1Rot, owner2Rot, .005f) ||
                                    MathUtilities.isSameFloat(owner1Rot, owner2Rot + ((float) Math.PI), .005f) ||
                                    MathUtilities.isSameFloat(owner1Rot, owner2Rot - ((float) Math.PI), .005f)))
                    {
                        tempDistance = Float.MAX_VALUE;
                    }

                    // A zero priority makes the score infinite or NaN, so that pair never wins.
                    // Because the comparison is <=, a later pair with an equal score replaces an
                    // earlier one. At viewScaleModified 2 only distances under half of
                    // iLineSnapRange pass.
                    if (tempDistance/priority <= bestRuleQuality &&
                            tempDistance < (ILine.iLineSnapRange / Render2D.viewScaleModified))
                    {
                        // The candidate must lie on the segment, within 0.0001, or the pair is
                        // dropped even though the point is in range.
                        Point3f candidatePoint = calculateSnapLocation(edgeStartPoint, edgeEndPoint, beamPoint);

                        // Set for every candidate that reaches this test, not only for winners. It
                        // is a copy, so later writes to candidatePoint do not change it.
                        Render2D.debugCalcPoint = new Point3f(candidatePoint);
                        float ptSegDistance = (float) edgeLine.ptSegDist(candidatePoint.x, candidatePoint.y);
                        if (MathUtilities.isSameFloat(ptSegDistance, 0f, 0.0001f))
                        {
                            bestRuleQuality = tempDistance/priority;
                            bestSnappeeSnapEntity = snappeeEdge;
                            bestSnapperSnapEntity = snapperNode;
                            // processRule reads calcPoint as the target location for the winning
                            // pair.
                            calcPoint = candidatePoint;
                        }
                    }
                }
            }
        }

        // This cap applies to the score after division by priority, so with priority 2 a raw
        // distance up to twice localThreshold can still pass.
        if (bestRuleQuality > localThreshold)
        {
            bestRuleQuality = Float.MAX_VALUE;
        }

        return bestRuleQuality;
    }

    /**
     * Needs bestSnapperSnapEntity, bestSnappeeSnapEntity and calcPoint from an earlier scan.
     * Rotation is always 0. The shift is calcPoint minus the snapper's midpoint: a snapper at
     * (3,4) with calcPoint (3,0) gives a shift of (0,-4). The snap point stored is a copy of the
     * snapper's position, not the target.
     */
    public SnapTransformData processRule(SnapTransformData ruleMatchedData)
    {
        if (ruleMatchedData == null)
        {
            ruleMatchedData = new SnapTransformData();
        }

        float targetRotation = 0.0f;
        Snappable trueOwner = null;
        Snappable tempOwner = null;
        Point3f snapperPoint = bestSnapperSnapEntity.getWorldMidPoint3f();
        Point3f snappeePoint = calcPoint;

        ruleMatchedData.setBestSnappeeEnt(bestSnappeeSnapEntity);
        ruleMatchedData.setBestSnapperEnt(bestSnapperSnapEntity);

        ruleMatchedData.setSnapRotation(targetRotation);
        float snapShiftX = snappeePoint.x - snapperPoint.x;
        float snapShiftY = snappeePoint.y - snapperPoint.y;
        ruleMatchedData.setSnapPoint(new Point3f(snapperPoint));
        ruleMatchedData.setSnapShiftX(snapShiftX);
        ruleMatchedData.setSnapShiftY(snapShiftY);

        return ruleMatchedData;
    }

    /**
     * Differs from getRuleQuality: it has no snap-hide or isFree filter, gates ILineSnapPoint
     * snappers on secondary snappability, and applies no priority division. It uses a 0.01
     * on-segment tolerance and adds a transform for each passing pair whose two entities have
     * different owners.
     */
    public void getAllSatisfiedSnapTransforms(Snappable theSnapper, Snappable theSnappee, ArrayList bestTransformForEveryPassingSnap)
    {
        this.snappee = theSnappee;
        this.snapper = theSnapper;

        float bestRuleQuality = Float.MAX_VALUE;
        tempDistance = Float.MAX_VALUE;
        int transforms = 0;

        boolean canBeSnapped = true;

        WorldSnappingData snapperWorldSnapData = theSnapper.getWorldSnapData();
        WorldSnappingData snappeeWorldSnapData = theSnappee.getWorldSnapData();

        Vector snapperMatches = snapperWorldSnapData.getAllInstancesByKey(mySnapKey);
        Vector snappeeMatches = snappeeWorldSnapData.getAllInstancesByKey(otherSnapKey);
        if (IceBoxApp.SNAPPING_DEBUG)
        {
            System.out.println("    --------------------------------------");
            System.out.println("\tRule is: " + this.hashCode() + " " + mySnapKey + " -> " + otherSnapKey);
            System.out.println("\t\tILPtiL snapperMatches: " + snapperMatches);
            System.out.println("\t\tILPtiL snappeeMatches: " + snappeeMatches);
        }
        for (SnappingEntity snappeeMatch : (Vector<SnappingEntity>) snappeeMatches)
        {

            for (SnappingEntity snapperObject : (Vector<SnappingEntity>) snapperMatches)
            {
                canBeSnapped = true;
                // Snappers that are not ILineSnapPoint are always tested.
                if (snapperObject instanceof ILineSnapPoint)
                {
                    canBeSnapped = ((ILineSnapPoint) snapperObject).isSecondarySnappable();
                }
                if (canBeSnapped)
                {
                    SnapPoint snapperNode = (SnapPoint) snapperObject;
                    SnappingEdge snappeeEdge = (SnappingEdge) snappeeMatch;

                    Point3f edgeMidPoint = snappeeEdge.getWorldMidPoint3f();
                    Point3f edgeStartPoint = snappeeEdge.getStartPoint().getWorldPoint();
                    Point3f edgeEndPoint = snappeeEdge.getEndPoint().getWorldPoint();
                    Point3f beamPoint = snapperNode.getWorldMidPoint3f();

                    Line2D.Float edgeLine = new Line2D.Float(edgeStartPoint.x, edgeStartPoint.y, edgeEndPoint.x, edgeEndPoint.y);


                    tempPoint1 = edgeMidPoint;
                    float dist1 = snapperNode.getWorldMidPoint3f().distance(calcPoint);
                    float dist2 = snappeeEdge.getStartPoint().getWorldPoint().distance(calcPoint);
                    float dist3 = snappeeEdge.getEndPoint().getWorldPoint().distance(calcPoint);

                    tempDistance = (float) edgeLine.ptSegDist(snapperNode.getWorldMidPoint3f().x, snapperNode.getWorldMidPoint3f().y);

                    Snappable owner1 = snappeeEdge.getOwner();
                    Snappable owner2 = snapperNode.getOwner();
                    // These stay at Float.MAX_VALUE, and appear so in the debug output, unless
                    // both owners are ILinePaintable. Only in that case is the parallel check
                    // done.
                    float owner1Rot = Float.MAX_VALUE;
                    float owner2Rot = Float.MAX_VALUE;
                    if ((owner1 instanceof ILinePaintable) && (owner2 instanceof ILinePaintable))
                    {
                        owner1Rot = ((TransformableEntity) owner1).getRotationWorldSpace();
                        owner2Rot = ((TransformableEntity) owner2).getRotationWorldSpace();
                        if (MathUtilities.isSameFloat(owner1Rot, owner2Rot, .005f) ||
                                MathUtilities.isSameFloat(owner1Rot, owner2Rot + ((float) Math.PI), .005f) ||
                                MathUtilities.isSameFloat(owner1Rot, owner2Rot - ((float) Math.PI), .005f))
                        {
                            tempDistance = Float.MAX_VALUE;
                        }
                    }

                    // calcPoint is overwritten for every pair tested, pass or fail, so after the
                    // call it holds the last pair's candidate.
                    calcPoint = calculateSnapLocation(edgeStartPoint, edgeEndPoint, beamPoint);

                    float ptSegDistance = (float) edgeLine.ptSegDist(calcPoint.x, calcPoint.y);


                    // The Float.MAX_VALUE test drops pairs disqualified as parallel above.
                    if(tempDistance < Float.MAX_VALUE && tempDistance < (ILine.iLineSnapRange / Render2D.viewScaleModified) && ptSegDistance < .01f)
                    {
                        Render2D.debugCalcPoint = new Point3f(calcPoint);

                        bestRuleQuality  = tempDistance;
                        bestSnappeeSnapEntity = snappeeEdge;
                        bestSnapperSnapEntity = snapperNode;

                        if (bestSnappeeSnapEntity.getOwner() != bestSnapperSnapEntity.getOwner())
                        {
                            // processRule(null) reads the best fields just assigned and returns a
                            // fresh SnapTransformData, so each list entry is a separate object.
                            SnapTransformData trafo = processRule(null);
                            if (IceBoxApp.SNAPPING_DEBUG)
                            {
                                System.out.println("\t\t\tILPtoL: tempDistance " + tempDistance);
                                System.out.println("            Adding to the list of transforms STD: " + trafo.hashCode());
                                System.out.println("            SNPR Rot: " + owner2Rot + " SNPEE Rot: " + owner1Rot);
                            }
                            bestTransformForEveryPassingSnap.add(trafo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true at the first snap target, compared by identity, that is owned by snapper. It
     * looks among the ILineSnapPoint entries of snappee's world snapping points, then among the
     * SnappingEdge entries of its world snapping edges. Returns false when neither list has such a
     * target, including when both are empty.
     */
    public static boolean ownersAlreadySnapped(Snappable snapper, Snappable snappee)
    {
        ArrayList snappeePoints = snappee.getWorldSnapData().getWorldSnappingEdges();
        ArrayList snpperPoints = snappee.getWorldSnapData().getWorldSnappingPoints();
        for (SnappingEntity shpr : (ArrayList<SnappingEntity>) snpperPoints)
        {
            if (shpr instanceof ILineSnapPoint)
            {
                ILineSnapPoint lSP = (ILineSnapPoint) shpr;
                for (SnappingEntity snappingTarget : lSP.getSnappingTargetsVector())
                {
                    if (snappingTarget.getOwner() == snapper)
                    {
                        return true;
                    }
                }
            }
        }
        for (SnappingEntity snpee : (ArrayList<SnappingEntity>) snappeePoints)
        {
            if (snpee instanceof SnappingEdge)
            {
                SnappingEdge sE = (SnappingEdge) snpee;

                for (SnappingEntity snappingTarget : sE.getSnappingTargetsVector())
                {
                    if (snappingTarget.getOwner() == snapper)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String toString()
    {
        // hashCode separates rule instances that share the same pair of keys.
        return "ILPtoL: " + this.hashCode() + " " + mySnapKey + " -> " + otherSnapKey;
    }

}
