/*
 * Snapping rule that pulls a point of one snappable object onto a point of another. getRuleQuality
 * keeps the closest pair within range, scored as distance over priority, and stores it in
 * inherited best-entity fields for the inherited processRule. getAllSatisfiedSnapTransforms
 * instead emits a processRule transform for every in-range pair that passes the
 * secondary-snappable checks. Pairs whose two entities have the same owner are skipped there.
 */
package net.lanmerex.icelib.main.snapping;

import java.util.ArrayList;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;

public class ILinePointToPointSnappingRule extends PointToPointSnappingRule
{

    /**
     * Scales the allowed range only in getRuleQuality. For example, 2 doubles it, while
     * getAllSatisfiedSnapTransforms ignores it.
     */
    public float rangeMultiplier = 1;
    /**
     * Scratch flag overwritten for each pair; after a scan it holds the last pair's result.
     */
    private boolean isSecondarySnappable = true;
    public ILinePointToPointSnappingRule(String mySnapKeyName, String otherSnapKeyName, boolean engagedSnap)
    {
        super(mySnapKeyName, otherSnapKeyName, engagedSnap);
    }

    public ILinePointToPointSnappingRule(String mySnapKeyName, String otherSnapKeyName, boolean engagedSnap, String name, int priority)
    {
        super(mySnapKeyName, otherSnapKeyName, engagedSnap, name, priority);
    }

    public ILinePointToPointSnappingRule(SnapKey mySnapKey, SnapKey otherSnapKey, boolean engagedSnap, String name, int priority)
    {
        super(mySnapKey, otherSnapKey, engagedSnap, name, priority);
    }

    public float getRuleQuality(Snappable snapper, Snappable snappee, boolean populateTransforms)
    {
        this.snappee = snappee;
        this.snapper = snapper;

        float bestRuleQuality = Float.MAX_VALUE;

        WorldSnappingData snapperWorldSnapData = snapper.getWorldSnapData();
        WorldSnappingData snappeeWorldSnapData = snappee.getWorldSnapData();

        Vector snapperMatches = snapperWorldSnapData.getAllInstancesByKey(mySnapKey);
        Vector snappeeMatches = snappeeWorldSnapData.getAllInstancesByKey(otherSnapKey);

        for (SnappingEntity snappeeMatch : (Vector<SnappingEntity>) snappeeMatches)
        {
            // ILineSnapPoint.isFree always returns true, so for those entities only the snap-hide
            // test can skip them.
            if (!snappeeMatch.isFree() || snappeeMatch.getOwner().isSnapHide())
            {
                continue;
            }

            for (SnappingEntity snapperObject : (Vector<SnappingEntity>) snapperMatches)
            {
                if (snapperObject.isFree())
                {
                    // Point3f.distance is the full 3D distance, unlike the XY segment distance
                    // used by the point-to-line rule.
                    tempDistance = snappeeMatch.getWorldMidPoint3f().distance(snapperObject.getWorldMidPoint3f());

                    // Both owners must be EntityObject, or these casts throw ClassCastException.
                    EntityObject eObj1 = (EntityObject) snapperObject.getOwner();
                    EntityObject eObj2 = (EntityObject) snappeeMatch.getOwner();

                    boolean connectedAlready = false;
                    if (snappeeMatch instanceof ILineSnapPoint)
                    {
                        if (((ILineSnapPoint) snappeeMatch).getSnappingTargetsVector().contains(snapperObject))
                        {
                            connectedAlready = true;
                        }
                    }

                    // A strict < keeps the first pair on ties. A zero priority gives an infinite
                    // or NaN score that never wins. With no final cap, the result stays
                    // Float.MAX_VALUE when nothing is in range.
                    if (tempDistance / priority < bestRuleQuality &&
                            tempDistance < (ILine.iLineSnapRange / Render2D.viewScaleModified) * rangeMultiplier)
                    {
                        bestRuleQuality = tempDistance/priority;
                        bestSnappeeSnapEntity = snappeeMatch;
                        bestSnapperSnapEntity = snapperObject;
                    }
                }
            }
        }

        return bestRuleQuality;
    }

    public void getAllSatisfiedSnapTransforms(Snappable theSnapper, Snappable theSnappee, ArrayList bestTransformForEveryPassingSnap)
    {
        this.snappee = theSnappee;
        this.snapper = theSnapper;

        float bestRuleQuality = Float.MAX_VALUE;

        WorldSnappingData snapperWorldSnapData = theSnapper.getWorldSnapData();
        WorldSnappingData snappeeWorldSnapData = theSnappee.getWorldSnapData();

        Vector snapperMatches = snapperWorldSnapData.getAllInstancesByKey(mySnapKey);
        Vector snappeeMatches = snappeeWorldSnapData.getAllInstancesByKey(otherSnapKey);
        if (IceBoxApp.SNAPPING_DEBUG)
        {
            System.out.println("    --------------------------------------");
            System.out.println("\tRule is: " + this.hashCode() + " " + mySnapKey + " -> " + otherSnapKey);
            System.out.println("\t\tILPtP snapperMatches: " + snapperMatches);
            System.out.println("\t\tILPtP snappeeMatches: " + snappeeMatches);
        }
        for (SnappingEntity snappeeMatch : (Vector<SnappingEntity>) snappeeMatches)
        {
            for (SnappingEntity snapperObject : (Vector<SnappingEntity>) snapperMatches)
            {
                // Reset for each pair. A snapper that is not an ILineSnapPoint skips both checks,
                // even when the snappee is an ILineSnapPoint that is not secondary snappable.
                isSecondarySnappable = true;
                if(snapperObject instanceof ILineSnapPoint)
                {
                    // Both points must be secondary snappable. A snappee that is not an
                    // ILineSnapPoint adds no restriction of its own.
                    isSecondarySnappable = ((ILineSnapPoint)snapperObject).isSecondarySnappable();
                    isSecondarySnappable = isSecondarySnappable && (!(snappeeMatch instanceof ILineSnapPoint)
                            || ((ILineSnapPoint)snappeeMatch).isSecondarySnappable());
                }
                if (isSecondarySnappable)
                {
                    // This path has no isFree or snap-hide filter, and its range test leaves out
                    // rangeMultiplier.
                    tempDistance = snappeeMatch.getWorldMidPoint3f().distance(snapperObject.getWorldMidPoint3f());

                    EntityObject eObj1 = (EntityObject) snapperObject.getOwner();
                    EntityObject eObj2 = (EntityObject) snappeeMatch.getOwner();

                    // Snappees whose snap info matches the key IL.FWSP.1 are skipped even when in
                    // range.
                    if (tempDistance < Float.MAX_VALUE &&
                            tempDistance < (ILine.iLineSnapRange / Render2D.viewScaleModified) &&
                            !snappeeMatch.getSnapInfo().match(new SnapKey("IL.FWSP.1")))
                    {
                        bestSnappeeSnapEntity = snappeeMatch;
                        bestSnapperSnapEntity = snapperObject;

                        if (bestSnappeeSnapEntity.getOwner() != bestSnapperSnapEntity.getOwner())
                        {
                            if (IceBoxApp.SNAPPING_DEBUG)
                            {
                                System.out.println("\t\t\t\tRule: " + this.hashCode() + " ILPtoP: tempDist " + tempDistance);
                            }
                            // processRule runs right after the best fields are set, so each
                            // transform describes this pair.
                            SnapTransformData trafo = processRule(null);
                            bestTransformForEveryPassingSnap.add(trafo);
                        }
                    }
                }
            }
        }
    }

    public String toString()
    {
        return "ILPtoP: " + this.hashCode() + " " + mySnapKey + " -> " + otherSnapKey;
    }

    public void setRangeMultiplier(float multiplier)
    {
        this.rangeMultiplier = multiplier;
    }


}
