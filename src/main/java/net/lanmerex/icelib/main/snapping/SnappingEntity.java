/*
 * Holds the state every snap entity shares: its SnapKey, the free and pseudo-free flags, one
 * snapping target, an owner, cached world and local midpoints, and merge and side-edge flags. The
 * entity counts as free while either flag is set, and setting it free drops its snapping target.
 * Cloning copies the flags and a fresh key but leaves owner and target empty, so a clone must be
 * attached again before use. Subclasses fill in the midpoints, and the default position checks and
 * drawing here work from the world midpoint.
 */
package net.lanmerex.icelib.main.snapping;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class SnappingEntity implements Cloneable {
    public static final Color DARK_GREEN = new Color(0, 128, 0);
    protected SnapKey snapInfo;
    protected boolean free = true;
    /**
     * A second free flag: with it set, the entity still counts as free even after free is false.
     */
    protected boolean pseudoFree = true;
    protected int index;
    protected SnappingEntity snappingTarget;
    /**
     * These stay at (0,0,0) here; only subclasses fill them in.
     */
    protected Point3f worldMidPoint3f = new Point3f(), localMidPoint3f = new Point3f();
    protected Snappable owner = null;
    protected String description;
    protected boolean mergeHost = true;
    protected boolean isWorkSurfaceSideEdge = false;

    protected SnappingEntity(){}

    // Splits a dot-separated snap key into its parts.
    protected Vector parseSnapInfo(String info) {
        Vector keyVector = new Vector();
        StringTokenizer st = new StringTokenizer(info, ".");
        while (st.hasMoreTokens()) {
            keyVector.add(st.nextElement());
        }
        return keyVector;
    }

    public boolean isFree() {
        return free || pseudoFree;
    }

    /**
     * Becoming free also drops the current snapping target; setting it not free keeps whatever
     * target was there.
     */
    public void setFree(boolean free) {
        this.free = free;
        this.setPseudoFree(free);
        if (free)
            setSnappingTarget(null);
    }

    /**
     * @return Returns the pseudoFree.
     */
    public boolean isPseudoFree() {
        return pseudoFree;
    }

    /**
     * @param pseudoFree The pseudoFree to set.
     */
    public void setPseudoFree(boolean pseudoFree) {
        this.pseudoFree = pseudoFree;
    }

    public SnapKey getSnapInfo() {
        return snapInfo;
    }

    public void setSnapInfo(SnapKey snapKeyInfo2) {
        this.snapInfo = snapKeyInfo2;
    }

    public int getIndex() {
        return index;
    }

    public SnappingEntity getSnappingTarget() {
        return snappingTarget;
    }

    /**
     * @return Returns the worldMidPoint3f.
     */
    public Point3f getWorldMidPoint3f() {
        return worldMidPoint3f;
    }

    public Point3f getLocalMidPoint3f() {
        return localMidPoint3f;
    }

    public void setSnappingTarget(SnappingEntity snappingTarget) {
        this.snappingTarget = snappingTarget;
    }

    public Snappable getOwner() {
        return owner;
    }

    public void setOwner(Snappable owner) {
        this.owner = owner;
    }

    public Object clone() {
        return buildClone(new SnappingEntity());
    }

    /**
     * Shared by subclass clones: flags, index and description are copied, and the key is copied
     * with its own clone, but target and owner are reset to null so the copy starts unattached.
     */
    protected SnappingEntity buildClone(SnappingEntity clone) {
        clone.free = this.free;
        clone.index = this.index;
        clone.snapInfo = (SnapKey) this.snapInfo.clone();
        clone.snappingTarget = null;
        clone.owner = null;
        clone.mergeHost = this.mergeHost;
        clone.description = this.description;
        clone.isWorkSurfaceSideEdge = isWorkSurfaceSideEdge;
        return clone;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMergeHost() {
        return mergeHost;
    }

    public void setMergeHost(boolean mergeHost) {
        this.mergeHost = mergeHost;
    }

    /**
     * Compares by identity, so an equal but distinct entity does not count as the target.
     */
    protected boolean checkIfTarget(SnappingEntity target) {
        return (target == snappingTarget);
    }

    /**
     * Uses a default tolerance of 0.2 on the world midpoints.
     */
    public boolean coincidentalWith(SnappingEntity toTarget) {
        return coincidentalWith(toTarget, 0.2f);
    }

    public boolean coincidentalWith(SnappingEntity toTarget, float tolerance) {
        return MathUtilities.isSameXY(toTarget.getWorldMidPoint3f(), this.getWorldMidPoint3f(), tolerance);
    }

    public boolean isWorksufaceSideEdge() {
        return isWorkSurfaceSideEdge;
    }


    /**
     * The key vector's text is drawn 2 pixels up and left of the transformed midpoint, working on
     * a copy so the stored midpoint is not moved.
     */
    public void draw2D(Graphics2D gc, Matrix4f m) {
        gc.setColor(DARK_GREEN);
        Point3f p = new Point3f(getWorldMidPoint3f());
        m.transform(p);
        gc.drawString(getSnapInfo().getKeyVector() + "", (int) p.x - 2, (int) p.y - 2);
    }

    /**
     * The base type never reports the same length; SnappingEdge overrides this for edge-to-edge
     * checks.
     */
    public boolean hasSameLength(SnappingEntity toOtherEntity) {
        return false;
    }
}
