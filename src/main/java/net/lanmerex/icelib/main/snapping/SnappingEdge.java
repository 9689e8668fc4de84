/*
 * Models one straight snapping edge between two SnapPoints, with a length, a world and local
 * midpoint, an id and a set of entities it is snapped to. Whenever an end point is replaced or the
 * edge is moved into world space, the midpoints and length are recomputed from the end points, so
 * those cached values depend on the points having their world coordinates set. Ownership set on
 * the edge is passed down to both end points. The target set is filled through addTarget, emptied
 * when the single snapping target is set to null, and disconnect removes this edge from the target
 * lists of its line snap points. Geometric comparisons (shared end, direction, length) use fixed
 * tolerances on world coordinates.
 */
package net.lanmerex.icelib.main.snapping;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.HashSet;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

public class SnappingEdge extends SnappingEntity implements Cloneable {
    private static final Logger logger = Logger.getLogger(SnappingEdge.class);
    protected float length = 0.0f;
    protected SnapPoint startPoint, endPoint;
    protected String edgeId = "";
    /**
     * Every entity this edge is currently snapped to; null is never added, and a HashSet stores
     * each entity at most once.
     */
    protected HashSet<SnappingEntity> snapTargets = new HashSet<SnappingEntity>();

    /**
     * Length is measured between the local points here, while the String-key constructor measures
     * between world points; the midpoints stay at their default (0,0,0) until an end point is set
     * or transformToWorld runs.
     */
    public SnappingEdge(SnapPoint snapStartPoint, SnapPoint snapEndPoint,
                        SnapKey snapKey) {
        this.snapInfo = snapKey;
        this.startPoint = snapStartPoint;
        this.endPoint = snapEndPoint;
        this.length = MathUtilities.calculateLength(snapStartPoint
                .getLocalPoint(), snapEndPoint.getLocalPoint());
        snapKey.setOwner(this);
    }

    public SnappingEdge(SnapPoint snapStartPoint, SnapPoint snapEndPoint,
                        SnapKey snapKey, String edgeId) {
        this(snapStartPoint, snapEndPoint, snapKey);
        this.edgeId = edgeId;
    }

    public SnappingEdge(SnapPoint snapStartPoint, SnapPoint snapEndPoint,
                        String key, String edgeId) {
        this(snapStartPoint, snapEndPoint, key);
        this.edgeId = edgeId;
    }

    /**
     * The description must not be null, since indexOf is called on it; any description containing
     * the exact, case-sensitive text "Side" marks the edge as a work-surface side edge.
     */
    public SnappingEdge(SnapPoint snapStartPoint, SnapPoint snapEndPoint,
                        String key, String edgeId, String description, boolean mergeHost) {
        this(snapStartPoint, snapEndPoint, key);
        this.edgeId = edgeId;
        this.description = description;
        this.mergeHost = mergeHost;
        if (description.indexOf("Side") != -1) {
            isWorkSurfaceSideEdge = true;
        }

    }

    public SnappingEdge(SnapPoint snapStartPoint, SnapPoint snapEndPoint,
                        String key) {
        this.snapInfo = new SnapKey(key);
        this.startPoint = snapStartPoint;
        this.endPoint = snapEndPoint;
        this.length = MathUtilities.calculateLength(snapStartPoint
                .getWorldPoint(), snapEndPoint.getWorldPoint());
        snapInfo.setOwner(this);
    }

    /**
     * Accepts any free length: it returns true whatever value is passed.
     */
    public boolean checkFreeLength(float freeLength) {
        return true;
    }

    public SnapPoint getEndPoint() {
        return endPoint;
    }

    public String getEdgeId() {
        return edgeId;
    }

    public void setEdgeId(String edgeId) {
        this.edgeId = edgeId;
    }

    /**
     * Midpoints and length are refreshed at once, so the start point must already be set before
     * the end point is replaced.
     */
    public void setEndPoint(SnapPoint endPoint) {
        this.endPoint = endPoint;
        this.worldMidPoint3f = MathUtilities.calculateMidpoint(getStartPoint()
                .getWorldPoint(), getEndPoint().getWorldPoint());
        this.localMidPoint3f = MathUtilities.calculateMidpoint(getStartPoint()
                .getLocalPoint(), getEndPoint().getLocalPoint());
        this.length = MathUtilities.calculateLength(startPoint.getWorldPoint(), endPoint.getWorldPoint());
    }

    public SnapPoint getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(SnapPoint startPoint) {
        this.startPoint = startPoint;
        this.worldMidPoint3f = MathUtilities.calculateMidpoint(getStartPoint()
                .getWorldPoint(), getEndPoint().getWorldPoint());
        this.localMidPoint3f = MathUtilities.calculateMidpoint(getStartPoint()
                .getLocalPoint(), getEndPoint().getLocalPoint());
        this.length = MathUtilities.calculateLength(startPoint.getWorldPoint(), endPoint.getWorldPoint());
    }

    /**
     * Unlike the base version, this sets both flags but leaves the snapping target untouched when
     * the edge becomes free.
     */
    @Override
    public void setFree(boolean free) {
        this.free = free;
        this.setPseudoFree(free);
    }

    public float getLength() {
        return this.length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    /**
     * The key passed to the constructor is replaced by a second copy in buildClone, which also
     * clears the owner, so the new key must be given its owner again afterwards; length and world
     * midpoint are copied rather than recomputed.
     */
    @Override
    public Object clone() {
        SnappingEdge snappingEdge = new SnappingEdge(
                (SnapPoint) this.getStartPoint().clone(),
                (SnapPoint) this.getEndPoint().clone(),
                (SnapKey) this.snapInfo.clone());
        super.buildClone(snappingEdge);
        snappingEdge.snapInfo.setOwner(snappingEdge);
        snappingEdge.length = this.length;
        snappingEdge.worldMidPoint3f = new Point3f(this.worldMidPoint3f);
        snappingEdge.edgeId = this.edgeId;
        return snappingEdge;
    }

    @Override
    public String toString() {
        // A fresh clone has no owner; it is shown as null.
        return "SnappingEdge: " + getEdgeId() + ", Owner: "
                + (this.owner == null ? "null" : String.valueOf(this.owner.hashCode())) + ", Key: " + this.snapInfo + ", Mid:"
                + this.worldMidPoint3f + ", Free: " + this.isFree();
    }

    /**
     * Both end points are transformed first, because the midpoint and length are recalculated from
     * their new world positions.
     */
    public void transformToWorld(AffineTransform transform) {
        this.getStartPoint().transformToWorld(transform);
        this.getEndPoint().transformToWorld(transform);
        this.worldMidPoint3f = MathUtilities.calculateMidpoint(getStartPoint()
                .getWorldPoint(), getEndPoint().getWorldPoint());
        this.length = MathUtilities.calculateLength(startPoint.getWorldPoint(), endPoint.getWorldPoint());
    }

    /**
     * Passing the owner on to both end points keeps the whole edge attributed to one snappable
     * object.
     */
    @Override
    public void setOwner(Snappable owner) {
        super.setOwner(owner);
        startPoint.setOwner(owner);
        endPoint.setOwner(owner);
    }

    public float getEdgeRotation() {
        return MathUtilities.calculateRotation(this.startPoint.getWorldPoint(), this.endPoint.getWorldPoint());
    }

    /**
     * An edge counts as a back edge exactly when it is not a merge host.
     */
    public boolean isBack() {
        return !isMergeHost();
    }

    public HashSet<SnappingEntity> getSnappingTargetsVector() {
        return snapTargets;
    }

    public void addTarget(SnappingEntity entity) {
        if (entity != null)
            snapTargets.add(entity);
    }

    public void removeTarget(SnappingEntity entity) {
        snapTargets.remove(entity);
    }

    public void clearAllTargets() {
        snapTargets.clear();
    }

    // True if one of the line snap point targets lies exactly at the given point.
    public boolean isTargetAt(Point3f p) {
        if (IceBoxApp.SNAPPING_DEBUG) {}
        for (SnappingEntity se : snapTargets) {
            if (((se instanceof ILineSnapPoint))) {
                if (IceBoxApp.SNAPPING_DEBUG) {}
                if (((ILineSnapPoint) se).getWorldPoint().equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Edges whose owner is an ILinePaintable report themselves free whatever their flags say.
     */
    @Override
    public boolean isFree() {
        if (getOwner() instanceof ILinePaintable)
            return true;
        else
            return super.isFree();
    }

    /**
     * Four end pairings are tried (start-start, start-end, end-start, end-end), and any one within
     * 0.5 of MathUtilities.isSamePoint is enough.
     */
    public boolean hasSameEnd(SnappingEdge edge) {
        return (MathUtilities.isSamePoint(this.getStartPoint().getWorldPoint(), edge.getStartPoint().getWorldPoint(), 0.5f) ||
                (MathUtilities.isSamePoint(this.getStartPoint().getWorldPoint(), edge.getEndPoint().getWorldPoint(), 0.5f)) ||
                MathUtilities.isSamePoint(this.getEndPoint().getWorldPoint(), edge.getStartPoint().getWorldPoint(), 0.5f) ||
                MathUtilities.isSamePoint(this.getEndPoint().getWorldPoint(), edge.getEndPoint().getWorldPoint(), 0.5f));
    }

    /**
     * Clearing the single target with null also empties the whole target set, so the edge no
     * longer counts as snapped to anything.
     */
    @Override
    public void setSnappingTarget(SnappingEntity target) {
        super.setSnappingTarget(target);
        if (target == null) {
            clearAllTargets();
        }

    }

    // Parallel edges count as the same direction, whichever way they point.
    public boolean hasSameDirection(SnappingEdge edge) {
        // Both rotations are normalized before comparing, and a difference of under 0.01 counts as
        // equal.
        float degree1 = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(this.getStartPoint().getWorldPoint(), this.getEndPoint().getWorldPoint()));
        float degree2 = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(edge.getStartPoint().getWorldPoint(), edge.getEndPoint().getWorldPoint()));
        // An edge pointing the opposite way differs by π, so shifting the other rotation by π and
        // normalizing again lets reversed parallel edges match too.
        float degree2b = MathUtilities.normalizeRotation((degree2 + (float) Math.PI));
        if (MathUtilities.isSameFloat(degree1, degree2, 0.01f) || MathUtilities.isSameFloat(degree1, degree2b, 0.01f)) {
            return true;
        }
        return false;
    }

    /**
     * The points are copied before transforming, so the edge's own world coordinates are not
     * changed by drawing; the original stroke is put back at the end.
     */
    public void draw2D(Graphics2D gc, Matrix4f matrix) {
        Stroke stroke = gc.getStroke();
        gc.setColor(DARK_GREEN);
        Point3f sp = new Point3f(getStartPoint().getWorldPoint());
        Point3f ep = new Point3f(getEndPoint().getWorldPoint());
        Point3f mp = new Point3f(getWorldMidPoint3f());
        matrix.transform(sp);
        matrix.transform(ep);
        matrix.transform(mp);
        gc.setStroke(new BasicStroke(2.5f));
        gc.drawLine((int) sp.x, (int) sp.y, (int) ep.x, (int) ep.y);
        // A 6-pixel circle centred on the end point marks which way the edge runs.
        gc.drawOval((int) ep.x - 3, (int) ep.y - 3, 6, 6);
        gc.drawString(edgeId, mp.x, mp.y);
        gc.setStroke(stroke);
    }

    @Override
    public boolean hasSameLength(SnappingEntity toOtherEntity) {
        // Two edges count as the same length when they differ by under 0.1; any other entity type
        // falls back to the base check.
        if (toOtherEntity instanceof SnappingEdge) {
            return MathUtilities.isSameFloat(this.length, ((SnappingEdge) toOtherEntity).length, 0.1f);
        } else
            return super.hasSameLength(toOtherEntity);
    }

    /**
     * Only the other side of each link is removed: this edge leaves each line snap point's target
     * list, but its own target set is kept.
     */
    public void disconnect() {
        for (SnappingEntity se : snapTargets) {
            if (se instanceof ILineSnapPoint) {
                ((ILineSnapPoint) se).getSnappingTargetsVector().remove(this);
            }
        }
    }
}
