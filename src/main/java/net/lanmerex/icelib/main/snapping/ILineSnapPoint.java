/*
 * Snap point used by i-lines. It always reports itself free and decides secondary snappability
 * from its owner and its snap targets. It tests near-coincidence with points or edges and can
 * unlink itself from connected points. It also carries a priority multiplier derived from an
 * intersection type, which clone copies. The snapping rules call isSecondarySnappable and
 * getSnappingTargetsVector on these points.
 */
package net.lanmerex.icelib.main.snapping;

import java.awt.geom.Line2D;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.industry.walls.FixedWall;

public class ILineSnapPoint extends BeamSnapPoint
{
    /**
     * Starts at 1, and setPriorityBasedOnIntersection keeps it at 1 or more.
     */
    private float priorityMultiplier = 1;

    public ILineSnapPoint(Point3f point)
    {
        super(point);
    }

    public ILineSnapPoint(String name, Point3f point, String snapKeyName)
    {
        super(name, point, snapKeyName);
        // Replaces snapInfo with a key whose owner is this point, so the key refers back to it.
        snapInfo = new SnapKey(snapKeyName);
        snapInfo.setOwner(this);
    }

    public boolean isSecondarySnappable()
    {
        // Owners that are not snappable i-lines (or are fixed walls) only count as
        // secondary snappable while nothing is snapped to this point
         if ((owner instanceof FixedWall) || !(owner instanceof SnappableILine))
         {
            return snapTargets.size() == 0;
        }
        // A FixedWall is checked first, so a fixed wall that is also a SnappableILine still uses
        // the target-count rule.
        return ((SnappableILine)owner).isSecondarySnappable(this);
    }

    public String toString()
    {
        String infoString = "ILSP: ";
        // A null owner prints as "null" instead of throwing.
        infoString += getSnapInfo() + " @" + getWorldMidPoint3f() + " free: " + isFree() + " OWR: " + (owner == null ? "null" : String.valueOf(owner.hashCode()));

        for(SnappingEntity curr : snapTargets)
        {
            infoString += " : " + curr.getSnapInfo();
        }
        return infoString;
    }

    public Object clone()
    {
        // The local point is copied into a new Point3f, so the clone does not share it. buildClone
        // then copies the inherited state and priorityMultiplier.
        Point3f clonePoint = new Point3f(getLocalPoint());
        ILineSnapPoint newILSP = new ILineSnapPoint(clonePoint);
        newILSP = buildClone(newILSP);
        return newILSP;
    }

    protected ILineSnapPoint buildClone(ILineSnapPoint newILSP)
    {
        super.buildClone(newILSP);
        newILSP.priorityMultiplier = priorityMultiplier;
        return newILSP;
    }

    /**
     * Always true, whatever the free field holds, so setFree does not change what isFree reports,
     * and isFree filters in the rules never exclude these points.
     */
    public boolean isFree()
    {
        return true;
    }

    public void setFree(boolean newFree)
    {
        // Also sets pseudoFree to the same value and passes null to setSnappingTarget.
        this.free = newFree;
        setPseudoFree(newFree);
        setSnappingTarget(null);
    }

    public boolean isPseudoFree()
    {
        return pseudoFree;
    }

    public void setPseudoFree(boolean pseudoFreeLocal)
    {
        this.pseudoFree = pseudoFreeLocal;
    }

    /**
     * Determines if the point or edge it is being tested against is very close to this point
     */
    public boolean coincidentalWith(SnappingEntity point)
    {
        if (point instanceof ILineSnapPoint)
        {
            // Two i-line points count as coincident within a tolerance of 0.2.
            return MathUtilities.isSameXY(point.getWorldMidPoint3f(), getWorldMidPoint3f(), 0.2f);
        }
        else if (point instanceof SnappingEdge)
        {
            Point3f position1 = ((SnappingEdge)point).getStartPoint().getWorldMidPoint3f();
            Point3f position2 = ((SnappingEdge)point).getEndPoint().getWorldMidPoint3f();
            Point3f position3 = this.getWorldMidPoint3f();
            // XY distance from this point to the edge segment. It uses a tighter tolerance of
            // 0.02: with an edge from (0,0) to (10,0), point (5,0.01) counts and (5,0.05) does
            // not.
            float distance = (float) Line2D.Float.ptSegDist(position1.x, position1.y, position2.x, position2.y, position3.x, position3.y);

            return MathUtilities.isSameFloat(distance, 0f, .02f);
        }
        // Any other entity type is never coincident.
        return false;
    }

    /**
     * Removes this point only from the target lists of connected ILineSnapPoints. Its own
     * snapTargets and targets of any other type stay as they are.
     */
    public void disconnect()
    {
        for(SnappingEntity curr : snapTargets)
        {
            if(curr instanceof ILineSnapPoint)
            {
                ((ILineSnapPoint)curr).getSnappingTargetsVector().remove(this);
            }
        }
    }

    public void setPriorityBasedOnIntersection(GeneralIntersectionInterface intersect)
    {
        if(intersect != null)
        {
            // The intersection type plus one, clamped to at least 1: type 2 gives 3, and type -5
            // gives 1. A null intersection leaves the value unchanged.
            priorityMultiplier = intersect.getIntersectionType() + 1;
            if (priorityMultiplier < 1)
            {
                priorityMultiplier = 1;
            }
        }
    }

    public float getPriorityMultiplier()
    {
        return priorityMultiplier;
    }
}
