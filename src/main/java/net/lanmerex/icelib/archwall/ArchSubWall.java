/*
 * Wall section holding arch segments, which it rebuilds whenever it is modified. Try-to-save
 * segments from the parent wall set whose centers fall inside this wall are collected first. If
 * their desired lengths exceed the wall, the highest-keyed ones go back to that map. The rest are
 * laid end to end from x = 0, with reused or newly created segments filling the gaps. Height and
 * thickness come from the parent ArchWallSet. addToBuckets runs the other way, handing this wall's
 * segments back to the set's save or reuse buckets.
 */
package net.lanmerex.icelib.archwall;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.CoreSubWall;

import org.xith3d.scenegraph.Group;

public class ArchSubWall extends CoreSubWall {

    public ArchSubWall(String id, TypeObject type) {
        // Uses the type's default option.
        this(id, type, type.getDefaultOption());
    }

    public ArchSubWall(String id, TypeObject type, OptionObject opt) {
        // The class name passed to the superclass is always "ArchSubWall" for these constructors.
        this(id, "ArchSubWall", type, opt);
    }

    public ArchSubWall(String id, String className, TypeObject type, OptionObject opt) {
        super(id, className, type, opt);
        setLocalVariables();
    }

    @Override
    public void solve() {
        // The rebuild runs only when modified, while calculate and child processing run on every
        // solve.
        if (isModified()) {
            setLocalVariables();
            setDirty();
            validateArchSegments();
            validateChildTypes();
        }

        calculate();

        getChildSolver().processChildren();

        if (isModified()) {
            // Cleared last, so the next solve skips the rebuild unless something marks the wall
            // modified again.
            setModified(false);
        }
    }

    /**
     * Relies on a parent ArchWallSet, since it reads both of that set's buckets.
     */
    private void validateArchSegments() {
        ArchWallSet parent = getParentArchWallSet();
        ArchSegmentBucket fixedSegsList = new ArchSegmentBucket();
        fixedSegsList.collectSegments(this, parent.getTryToSaveSegments());

        if (fixedSegsList.size() > 0) {
            // Excess segments return to the same try-to-save map, so other walls can still claim
            // them.
            fixedSegsList.filterForLength(this.getLength(), parent.getTryToSaveSegments());
        }
        setUpFinalSegments(fixedSegsList, parent.getReusableSegments());
    }

    protected void drawCeilingTrimElevation(Ice2DContainer container) {
        // arch subwall draws no trim
    }

    @Override
    public void draw3D(Group comp, int level) {
        // Only the dirty flag is cleared here; this wall draws no geometry of its own, and its
        // children are drawn on every call.
        if (isDirty(level)) {

            setNotDirty(level);
        }
        drawChildren3D(comp, level);
    }

    /**
     * Free length starts as the wall length minus the fixed segments' desired total; a 100-long
     * wall with 30 of fixed segments starts with 70.
     */
    public void setUpFinalSegments(ArchSegmentBucket fixedSegsList, Vector reusableSegs) {
        float currentXPos = 0;
        int segCount = 0;
        ArchSegment seg = null;
        float runningCountOfArchSegment = getLength() - fixedSegsList.getTotalLength();
        float assLength = 0;
        while (ValidationUtilities.isTooSmall(currentXPos, getLength())) {
            seg = null;
            if (fixedSegsList.size() > 0) {
                float hardSize = (Float) fixedSegsList.firstKey();
                // The lowest-keyed fixed segment is taken when no free length remains, when its
                // key is negative, or once the cursor reaches its key.
                if(runningCountOfArchSegment == 0
                        || hardSize < 0
                        || (currentXPos >= hardSize)) {
                    // there is the fixed segment
                    seg = (ArchSegment)fixedSegsList.remove(fixedSegsList.firstKey());
                }
            }

            if (seg == null) {
                // Reusable segments are used up before new ones are created.
                if (reusableSegs.size() > 0) {
                    seg = (ArchSegment)reusableSegs.remove(0);
                } else {
                    TypeObject defaultSegType = Solution.typeObjectByName("Arch_SegmentType");
                    seg = new ArchSegment("Arch Segment", defaultSegType);
                }
            }

            // Check if a width changed on this arch segment
            FloatAttribute archWidthAttr = (FloatAttribute)seg.getAttributeObject("ArchSegmentWidth");
            // When a segment carries ArchSegmentWidth, that width is used and the free-length
            // counter is left unchanged.
            if(archWidthAttr != null) {
                seg.setXDimension(archWidthAttr.getCurrentValue());
            } else {

                // calculate arch segment width
                float hardLength = getLength();
                if (fixedSegsList.size() > 0) {
                    hardLength = (Float) fixedSegsList.firstKey();
                }
                assLength = hardLength - currentXPos;
                // The width reaches the next fixed key, or the wall end, capped by the remaining
                // free length unless that is zero. With a key of 40, cursor 0 and 70 free, the
                // width is 40 and 30 stay free.
                if (assLength > runningCountOfArchSegment && runningCountOfArchSegment != 0) {
                    assLength = runningCountOfArchSegment;
                }
                runningCountOfArchSegment -= assLength;
                seg.setXDimension(assLength);
            }

            // The segment is added to the tree before it is positioned, so reused and new segments
            // all become children of this wall.
            addToTree(seg);

            seg.setBasePoint(new Point3f(currentXPos, 0, 0));
            seg.setRotationVector(0, 0, 0);

            seg.setAssemblyIndex(segCount++);
            // The cursor moves by the segment's length, which sets where the next segment starts.
            currentXPos += seg.getLength();
        }
    }

    @Override
    protected void shiftSegments(float segDelta) {
        Point3f p;
        Vector children = getArchSegments();
        for (ArchSegment child : (Vector <ArchSegment>) children) {
            p = child.getBasePoint3f();
            child.setBasePoint(p.x + segDelta, p.y, p.z);
        }
    }

    /**
     * Only ArchSegment children are returned, in child order.
     */
    protected Vector getArchSegments() {
        Vector rtn = new Vector();
        for(int i =0; i< getChildCount(); i++) {
            if(getChildEntityAt(i) instanceof ArchSegment) {
                rtn.add(getChildEntityAt(i));
            }
        }
        return rtn;
    }

    @Override
    public void setLocalVariables() {
        setDimensionFromParent();

        Vector segs = getArchSegments();
        for (ArchSegment seg : (Vector<ArchSegment>) segs) {
            seg.setLocalVariables();
        }
    }

    /**
     * With no ArchWallSet parent, the Y and Z dimensions stay as they are.
     */
    private void setDimensionFromParent() {
        ArchWallSet parent = getParentArchWallSet();
        if (parent != null) {
            setZDimension(parent.getZDimension());
            setYDimension(parent.getYDimension());
        }
    }

    @Override
    protected void calculateDimensionsCenterPoint() {
        // The X dimension is the start-to-end distance, and the local center is half of X and half
        // of Z at y 0.
        float dist = MathUtilities.calculateLength(startPoint.getCopyPoint(), endPoint.getCopyPoint());
        setXDimension(dist);

        setDimensionFromParent();

        setGeometricCenterPointLocal(new Point3f(getXDimension()*.5f, 0, getZDimension()*.5f));
    }

    @Override
    public float getThickness() {
        // Thickness is the Y dimension, which setDimensionFromParent copies from the wall set.
        return getYDimension();
    }

    /**
     * Checks only the direct parent and returns null for any other parent type.
     */
    public ArchWallSet getParentArchWallSet() {
        EntityObject parent = getParentEntity();
        if (parent != null && parent instanceof ArchWallSet) {
            return (ArchWallSet) parent;
        }
        return null;
    }

    public ArchSubWall buildClone(ArchSubWall subW) {

        super.buildClone(subW);

        // The points are copied without recalculating, and the previous world points are carried
        // over too.
        subW.setStartPointNoCalculation(startPoint.getCopyPoint());
        subW.setEndPointNoCalculation(endPoint.getCopyPoint());

        subW.setOldStartPointWorld(oldStartPointWorld);
        subW.setOldEndPointWorld(oldEndPointWorld);

        return subW;
    }

    public Object clone() {
        ArchSubWall subW = new ArchSubWall(getId(), currentType, currentOption);
        subW = buildClone(subW);
        return subW;
    }

    protected void selectAllArchSegments() {
        Vector children = getArchSegments();
        for (EntityObject entity : (Vector <EntityObject>) children) {
            if (entity instanceof ArchSegment) {
                ((ArchSegment)entity).setSelected(true);
            }
        }
    }

    /**
     * <p>Walk the arch segments of this wall and set them to not selected.</p>
     */
    public void deselectChildren() {
        Vector childEntities = getArchSegments();
        for (EntityObject child : (Vector <EntityObject>) childEntities) {
            if (child instanceof TransformableEntity) {
                ((TransformableEntity)child).setSelected(false);
            }
        }
    }

    /**
     * <p>Dump the arch segments of this wall into the try-to-save or the reusable
     * bucket of the parent wall set.</p>
     *
     * @param convertPointToWorldSpace value passed on with segments put into the try-to-save bucket
     */
    public void addToBuckets(float convertPointToWorldSpace) {
        // Every segment gets the out-of-range destroy reason, whichever bucket it goes to.
        ArchWallSet parent = getParentArchWallSet();
        ArchSegment bucketChild = null;
        boolean seg_to_save = false;
        Iterator children = getArchSegments().iterator();
        while (children.hasNext()) {
            seg_to_save = false;
            bucketChild = (ArchSegment)children.next();
            bucketChild.setDestroyReason("Segment is outside AbstractSubWall range");
            // The save flag is read from the segment's current option. Free-standing columns go to
            // the reusable bucket even when the flag is set.
            BooleanAttribute segAttrib = (BooleanAttribute)bucketChild.getCurrentOption().getAttributeObject("Arch_Segment_TryToSave");
            if (segAttrib != null && segAttrib.getCurrentValue()) {
                if (!bucketChild.isFreeStandingColumn()) { // free standing columns are not saved
                    parent.addToTryToSaveSegmentsBucket(bucketChild, convertPointToWorldSpace);
                    seg_to_save = true;
                }
            }

            if (!seg_to_save)
                parent.addToReusableSegmentsBucket(bucketChild);
        }
    }

    public Vector<AbstractWallSegment> getSegments() {
        AbstractWallSegment t = null;
        Vector<AbstractWallSegment> rtnVector = new Vector<AbstractWallSegment>();
        // getChildren is filtered to ArchSegment children.
        Iterator children = getChildren();
        while (children.hasNext()) {
            Object item = children.next();

            if (item instanceof ArchSegment) {
                t = (ArchSegment)item;
                rtnVector.add(t);
            }
        }
        return rtnVector;
    }

    @Override
    public boolean areAnyChildrenSelected() {
        Vector<ArchSegment> children = (Vector<ArchSegment>) (Vector) getSegments();
        for (ArchSegment segment : children) {
            if (segment.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDefaultLayerName() {
        ArchWallSet ws = getParentArchWallSet();
        if (ws != null) {
            return ws.getDefaultLayerName();
        }
        return super.getDefaultLayerName();
    }

    /**
     * Return the arch segment with a door or doorway that is closest to the point provided.
     * @param mousePoint the point in world space
     * @return the closest door segment, or null if none is nearer than 50
     */
    public ArchSegment getClosestArchDoorSegment(Point3f mousePoint) {
        float prodDist;
        // Only door or doorway segments closer than 50 count, measured in world space to the line
        // from segment base to segment end; a tie keeps the earlier segment.
        float closestDist = 50;
        ArchSegment segment;
        ArchSegment closestSeg = null;
        Vector<AbstractWallSegment> children = getSegments();
        for (AbstractWallSegment child : children) {
            if ((child instanceof ArchSegment && ((ArchSegment)child).isDoor()) || ((ArchSegment)child).isDoorway()) {
                segment = (ArchSegment)child;
                prodDist = MathUtilities.calculateDistanceFromPointToLine(mousePoint, convertPointToWorldSpace(child.getBasePoint3f()), convertPointToWorldSpace(segment.getEndPoint()));
                if (prodDist < closestDist) {
                    closestDist = prodDist;
                    closestSeg = (ArchSegment) child;
                }
            }
        }
        return closestSeg;
    }

    /**
     * Method returns a boolean value indicating if the height grip
     * can be enabled  by the user interface.
     *
     * @return whether the height grip can be enabled.
     */
    public boolean isHeightGripEnabled(){
        // Always false, so the height grip is never enabled for this wall.
        return false;
    }
}
