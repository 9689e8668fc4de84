package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.BasicILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.BasicILinePointToPointReturnExtendSnappingRule;
import net.lanmerex.icelib.main.snapping.BasicILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.JoinedGrip;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSolver;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.industry.electrical.PowerIntentHostable;

public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {
    private boolean free = true;
    protected Point3fWithUndo startPoint = new Point3fWithUndo(0, 0, 0);
    protected Point3fWithUndo endPoint = new Point3fWithUndo(0, 0, 0);
    private AffineTransform transform = new AffineTransform();

    protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0, 0, 0, 0); //whole bounds with panels
    protected JoinedGrip joinedHeightGrip;

    // snapping members start
    private boolean isSnapHide = false;                    // if true the snapping is 'hidden' from all others

    // the overall snapping data
    private WorldSnappingData worldSnappingData;

    /**
     * This initializer calls an overridable method, so any override runs before subclass fields
     * are initialized and must not depend on them. The snappingRules initializer below runs
     * afterwards.
     */
    protected SnappingData snappingData = hackSnappingData();
    // unified lists of edges and points that can be transformed
    protected ArrayList worldSpaceSnappingEdges; // snapping edges in world coords
    protected ArrayList worldSpaceSnappingPoints; // snapping points in world coords

    // initialized after snappingData, so it is null again once construction is done
    protected Vector snappingRules = null;

    // snapping members end

    private void shiftSegmentsInBucketsToTheRight(float offset) {
        for (ILineSolver solver : getAllILineSolvers()) {
            solver.shiftSegmentsToTheRight(offset);
        }
    }

    private void updateWireIntents(Point3f startOld, Point3f endOld, Point3f startNew, Point3f endNew) {
        Collection wireIntents = getWireIntents();
        // With no wire intents, nothing is computed.
        if (wireIntents.size() > 0) {
            boolean start = false;
            // The start point counts as moved only if it shifted by more than 0.001. Otherwise the
            // move is treated as an end point change.
            if (!MathUtilities.isSamePoint(startOld, startNew, .001f)) start = true;
            float rotOld, rotNew;
            if (start) {
                // If the start moved, the angle is measured from the old end, which serves as the
                // pivot. The opposite branch pivots on the old start.
                rotOld = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(endOld, startOld));
                rotNew = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(endNew, startNew));
            } else {
                rotOld = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(startOld, endOld));
                rotNew = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(startNew, endNew));
            }
            // Wire intents are moved only when the line's direction changed by more than 0.001. A
            // pure translation or a length change leaves them where they are.
            if (!MathUtilities.isSameFloat(rotOld, rotNew, .001f)) {
                float diff = rotNew - rotOld;
                for (BasicWireIntent wireIntent : (Collection<BasicWireIntent>) wireIntents) {
                    Point3f bp = wireIntent.getBasePoint3f();
                    if (start) {
                        float rot = MathUtilities.calculateRotation(endOld, bp);
                        float dist = endOld.distance(bp);
                        // Each base point keeps its distance from the pivot and is swung by the
                        // same angle the line turned.
                        wireIntent.setBasePoint(MathUtilities.calculateNextPoint(MathUtilities.normalizeRotation(rot) + diff, dist, endOld));
                    } else {
                        float rot = MathUtilities.calculateRotation(startOld, bp);
                        float dist = startOld.distance(bp);
                        wireIntent.setBasePoint(MathUtilities.calculateNextPoint(MathUtilities.normalizeRotation(rot) + diff, dist, startOld));
                    }
                }
            }
        }
    }

    public void setLocalVariables() {
        // Dimensions are taken from the attributes before the base class recomputes its local
        // state.
        setDimensionFromAttributes();
        super.setLocalVariables();
    }

    public boolean touch(Ray ray) {
        // This limit is compared against a squared distance. With panels, 4.0 accepts picks within
        // 2 units of the centre line; without panels, 1.0 accepts picks within 1 unit. Only x and
        // y of the ray base point are used.
        float bn = 4.0f;
        if (!hasPanels()) bn = 1.0f;
        Point3f startP = getStartPoint3f();
        Point3f endP = getEndPoint3f();
        return (Line2D.Float.ptSegDistSq(startP.x, startP.y, endP.x, endP.y, ray.getBasePoint().x, ray.getBasePoint().y) < bn);
    }

    public void addToPickedArray(Solution pickArray, Ray ray, Point3f modelPoint) {
        //check all subwalls for hits with geometry
        Iterator iterator;
        iterator = getSubWallILines().iterator();
        while (iterator.hasNext()) {
            Iterator segments = ((SubILineBaseInterface) iterator.next()).getSegments().iterator();
            while (segments.hasNext()) {
                SegmentBase segmentBase = (SegmentBase) segments.next();
                // The first segment hit, in sub-wall order and then segment order, is picked and
                // the method returns. The line itself is picked only when no segment contains the
                // ray.
                if (segmentBase.contains(ray)) {
                    pickArray.addPickEntity((EntityObject) segmentBase);
                    return;
                }
            }
        }
        pickArray.addPickEntity(this);
    }

    public boolean contains(Ray p) {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        // The result is true as soon as one sub-line contains the ray, and false when there are no
        // sub-lines.
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            boolean contains = silbi.contains(p);
            if (contains) {
                return true;
            }
        }
        return false;
    }

    protected boolean contains(Point3f p) {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        // The result is true as soon as one sub-line contains the point, and false when there are
        // no sub-lines.
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            boolean contains = silbi.contains(p);
            if (contains) {
                return true;
            }
        }
        return false;
    }

    public void setSelected(boolean select, Solution solution) {
        // The height grip is enabled only while this line is selected.
        if (joinedHeightGrip != null) {
            joinedHeightGrip.setDisabled(!select);
            joinedHeightGrip.setSelected(select);
        }
        super.setSelected(select, solution);
        // Bounds are shown or hidden on plain sub-lines only. Sub-lines that are SubILineInterface
        // instances are skipped.
        drawSubILineBounds(select);
    }

    private void drawSubILineBounds(boolean drawBounds) {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            if (silbi instanceof SubILineInterface) continue;
            silbi.showBounds(drawBounds);
        }
    }

    private void checkSelectionConsistency() {
        if (!isSelected() && hasWallSubILineSelected()) {
            for (SubILineInterface subWallILine : getSubWallILines()) {
                subWallILine.setSelected(true);
            }
        }
    }

    /**
     * Every child that is not an ElevationEntity is deselected.
     */
    public void deselectChildren() {
        Iterator children = getChildren();
        while (children.hasNext()) {
            TypeableEntity child = (TypeableEntity) children.next();
            if (!(child instanceof ElevationEntity)) {
                child.setSelected(false);
                // The recursion covers the whole subtree of each deselected child. ElevationEntity
                // children are left alone, together with everything below them.
                child.deselectChildren();
            }
        }
    }

    public boolean areAnyChildrenSelected() {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            // This checks the sub-lines and their descendants, not other kinds of children.
            if (silbi.isSelected()) {
                return true;
            }
            if (silbi.areAnyChildrenSelected()) return true;
        }
        return false;
    }

    public boolean areAnySubILinesSelected() {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            if (silbi.isSelected()) return true;
        }
        return false;
    }

    public void setModified(boolean modified) {
        super.setModified(modified);
        Solution sol = getSolution();

        // Only a change to true, outside of solution loading, reaches the snap set and the detail
        // children. A change to false stops at the base class.
        if (modified && sol != null && !sol.isLoading()) {
            GeneralSnapSet gss = getGeneralSnapSet();

            if (null != gss) {
                gss.setModified(modified); //notify snap sets that ILines have been modified, and snap checks may need to be done
                gss.setNeedsAutoFixSolve();
            }

            setDetailsModified(modified);
        }
    }

    public void setDetailsModified(boolean modified) {
        Iterator children = getChildren();
        while (children.hasNext()) {
            EntityObject child = (EntityObject) children.next();
            // Only DetailEntity children are flagged; other children keep their state.
            if (child instanceof DetailEntity) {
                child.setModified(modified);
            }
        }
    }

    public void removeElevation() {
        Iterator children = getClonedChildren();
        while (children.hasNext()) {
            EntityObject entityObject = (EntityObject) children.next();
            if (entityObject instanceof ElevationEntity) {
                removeFromTree(entityObject);
            }
        }
    }

    protected void setIntersectionsModified(boolean modified) {
        for (GeneralIntersectionInterface intersection : getIntersections()) {
            intersection.setModified(modified);
        }
    }

    public SubILineInterface getFirstSubWall() {
        Vector subWallILines = getSubWallILines();
        // Returns null when there are no sub-walls.
        if (subWallILines.size() > 0) return (SubILineInterface) subWallILines.firstElement();
        return null;
    }

    public SubILineInterface getLastSubWall() {
        Vector subWallILines = getSubWallILines();
        // Returns null when there are no sub-walls.
        if (subWallILines.size() > 0) return (SubILineInterface) subWallILines.lastElement();
        return null;
    }


    /* the adjust parameter is not used; the bounds are recomputed and returned */
    public Rectangle2D.Float getRealBounds(float adjust) {
        // The adjust argument is ignored. The returned rectangle is this line's own realBounds
        // object, so it changes on the next updateBounds.
        updateBounds();
        return realBounds;
    }


    public void updateBounds() {
        float dx1 = -Float.MAX_VALUE;
        float dy1 = -Float.MAX_VALUE;
        float dx0 = Float.MAX_VALUE;
        float dy0 = Float.MAX_VALUE;
        Point3f sp = getStartPoint3f();
        Point3f ep = getEndPoint3f();
        // Only x and y are considered; z never affects the bounds.
        if (sp.x > dx1) dx1 = sp.x;
        if (sp.x < dx0) dx0 = sp.x;
        if (sp.y > dy1) dy1 = sp.y;
        if (sp.y < dy0) dy0 = sp.y;
        if (ep.x > dx1) dx1 = ep.x;
        if (ep.x < dx0) dx0 = ep.x;
        if (ep.y > dy1) dy1 = ep.y;
        if (ep.y < dy0) dy0 = ep.y;
        // pad the bounds by 15 on each side
        dx0 -= 15;
        dx1 += 15;
        dy0 -= 15;
        dy1 += 15;
        // Example: start (0,0) and end (48,10) give a frame from (-15,-15) to (63,25), that is 78
        // wide and 40 high.
        realBounds.setFrameFromDiagonal(dx0, dy0, dx1, dy1);
    }

    public Point3f getIntersectionPoint(ILineInterface partner) {
        return MathUtilities.getWallIntersectionPoint(getStartPoint3f(), getEndPoint3f(), partner.getStartPoint3f(), partner.getEndPoint3f());
    }

    /* squared distance from the line segment defined by the start point of the wall
    and the end point of the wall */
    public float distanceToLineSq(Point3f geometryPoint) {
        // This reads the startPoint and endPoint fields directly and returns a squared value. A
        // point 3 units off the segment returns 9.
        return (float) Line2D.ptSegDistSq(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), geometryPoint.x, geometryPoint.y);
    }

    public EntityObject frameClone(EntityObject predecessor) {
        // Always returns null.
        return null;
    }


    // method for returning a fully specified snapping rule set.
    protected SnappingData hackSnappingData() {
        Vector edges = new Vector(1);
        Vector points = new Vector(6);

        // Local coordinates describe a 48-long line along x. IL.SP.1 marks both ends, and the four
        // IL.SP.6 points sit 2 units to each side of those ends.
        ILineSnapPoint s1 = new ILineSnapPoint("P1", new Point3f(0f, 0f, 0f), "IL.SP.1");
        ILineSnapPoint s2 = new ILineSnapPoint("P2", new Point3f(48f, 0f, 0f), "IL.SP.1");

        ILineSnapPoint upperLeft = new ILineSnapPoint("P3", new Point3f(0f, 2f, 0f), "IL.SP.6");
        ILineSnapPoint lowerLeft = new ILineSnapPoint("P4", new Point3f(0f, -2f, 0f), "IL.SP.6");
        ILineSnapPoint upperRight = new ILineSnapPoint("P5", new Point3f(48f, 2f, 0f), "IL.SP.6");
        ILineSnapPoint lowerRight = new ILineSnapPoint("P6", new Point3f(48f, -2f, 0f), "IL.SP.6");

        // The centre edge runs from the start end point to the far end point.
        SnappingEdge e1 = new SnappingEdge(s1, s2, "IL.SE.1", "E1");

        points.add(s1);
        points.add(s2);
        points.add(upperLeft);
        points.add(lowerLeft);
        points.add(upperRight);
        points.add(lowerRight);
        edges.add(e1);

        // add edges e5 and e6
        hackSnappingEdges(edges, upperLeft, lowerLeft, upperRight, lowerRight);

        // When called from the field initializer, snappingRules still holds its default null, so
        // the rules are always built here. A later call reuses them only if something has set the
        // field since construction.
        if (snappingRules == null) {
            buildSnappingRules();
        }

        return new SnappingData(edges, points, snappingRules);
    }

    protected void buildSnappingRules() {
        // define the snapping rules
        snappingRules = new Vector();
        //              target type      source type     ?     cap 
        // a rule for target endpoint - source endpoint
        BasicILinePointToPointSnappingRule rule1 = new BasicILinePointToPointSnappingRule("IL.SP.1", "IL.FWSP.1", false, "ILinePointToPoint Rule", 1);
        snappingRules.add(rule1);
        // a rule for target endpoint - source endpoint
        BasicILinePointToPointSnappingRule rule2 = new BasicILinePointToPointSnappingRule("IL.SP.1", "IL.SP.1", false, "ILinePointToPoint Rule", 10);
        snappingRules.add(rule2);
        // a rule for target endpoint - source midpoint
        BasicILinePointToPointSnappingRule rule3 = new BasicILinePointToPointSnappingRule("IL.SP.1", "SG.SP.1", false, "ILinePointToPoint Rule", 4);
        snappingRules.add(rule3);
        // a rule for wire intent return to endpoint - endpoint
        BasicILinePointToPointReturnExtendSnappingRule rule4 = new BasicILinePointToPointReturnExtendSnappingRule("IL.SP.1", "BI.RP.1", false, "ILinePointToPoint Rule", 1);
        snappingRules.add(rule4);
        // a rule for endpoint - wire intent return point
        BasicILinePointToPointReturnExtendSnappingRule rule5 = new BasicILinePointToPointReturnExtendSnappingRule("BI.RP.1", "IL.SP.1", false, "ILinePointToPoint Rule", 1);
        snappingRules.add(rule5);
        // a rule for target endpoint - source basePoint
        BasicILinePointToPointSnappingRule rule6 = new BasicILinePointToPointSnappingRule("IL.SP.1", "BI.SP.1", false, "ILinePointToPoint Rule", 120);
        snappingRules.add(rule6);
        // a rule for endpoint - line (normal)
        BasicILinePointToLineSnappingRule rule7 = new BasicILinePointToLineSnappingRule("IL.SP.1", "IL.SE.1", "ILinePointToLine Rule", 1);
        snappingRules.add(rule7);
        // a rule for target endpoint - source leg point
        BasicILinePointToPointSnappingRule rule8 = new BasicILinePointToPointSnappingRule("IL.SP.1", "IL.SLP.1", false, "ILinePointToPoint Rule", 120);
        snappingRules.add(rule8);
        // a rule for endpoint - leg line
        BasicILinePointToLineSnappingRule rule9 = new BasicILinePointToLineSnappingRule("IL.SP.1", "IL.SLE.1", "ILinePointToLine Rule", 1);
        snappingRules.add(rule9);
        // a rule for endpoint - Fairway Wall (parallel) line
        BasicILinePointToLineSnappingRule rule10 = new BasicILinePointToLineSnappingRule("IL.SP.1", "IL.FWSE.1", "ILinePointToLine Rule", 3);
        snappingRules.add(rule10);
        // add in arch wall rule
        buildArchWallSnappingRule();
    }

    protected void buildArchWallSnappingRule() {
        // a rule for endpoint - Arch Wall line
        BasicILinePointToLineSnappingRule rule11 = new BasicILinePointToLineSnappingRule("IL.SP.6", "IL.ArSE.5", "ILinePointToLine Rule", 1);
        snappingRules.add(rule11);
        // and the second arch line
        BasicILinePointToLineSnappingRule rule12 = new BasicILinePointToLineSnappingRule("IL.SP.6", "IL.ArSE.6", "ILinePointToLine Rule", 1);
        snappingRules.add(rule12);
        // a rule for target endpoint - Arch Wall point
        BasicILinePointToPointSnappingRule rule13 = new BasicILinePointToPointSnappingRule("IL.SP.6", "IL.Ar.SP.13", false, "ILinePointToPoint Rule", 100);
        snappingRules.add(rule13);
    }


    protected void hackSnappingEdges(Vector edges, ILineSnapPoint upperLeft,
                                     ILineSnapPoint lowerLeft,
                                     ILineSnapPoint upperRight,
                                     ILineSnapPoint lowerRight) {
        // The upper edge runs right to left and the lower edge runs left to right, so the two side
        // edges point in opposite directions.
        SnappingEdge e5 = new SnappingEdge(upperRight, upperLeft, "IL.SE.5", "IL_E5");
        SnappingEdge e6 = new SnappingEdge(lowerLeft, lowerRight, "IL.SE.6", "IL_E6");
        edges.add(e5);
        edges.add(e6);
    }

    public boolean isFree() {
        return true;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void transformWorldSnapData() {
        worldSnappingData.transformWorldSnapData(transform);
    }

    public Point3f getSnapCenterPoint() {
        return getBasePoint3f();
    }

    public SnappingData getSnapData() {
        return snappingData;
    }

    public WorldSnappingData getWorldSnapData() {
        return worldSnappingData;
    }

    public Shape getBoundingShape() {
        return getRealBounds(0);
    }

    public void calculateSnap(Solution sol) {
        // nothing for basicILine - normal iline
    }

    public Rectangle getBoundingRect() {
        Rectangle2D rectangle2D = getRealBounds(0);
        // The int casts truncate toward zero. An x of -15.5 becomes -15 and a width of 78.9
        // becomes 78, so the result can lie slightly inside the float bounds.
        return new Rectangle((int) rectangle2D.getX(), (int) rectangle2D.getY(), (int) rectangle2D.getWidth(), (int) rectangle2D.getHeight());
    }

    public Rectangle getRealBoundingRect() {
        return getBoundingRect();
    }

    // 'hide me from all other' functions
    public boolean isSnapHide() {
        return isSnapHide;
    }

    public void setSnapHide(boolean isSnapUnHideable) {
        this.isSnapHide = isSnapUnHideable;
        // now set the snapping targets of the points to pseudo free.
        Iterator it2 = worldSpaceSnappingPoints.iterator();
        while (it2.hasNext()) {
            ILineSnapPoint point = (ILineSnapPoint) it2.next();
            for (SnappingEntity target : point.getSnappingTargetsVector()) {
                // Every target of every world snapping point is given a pseudo-free flag equal to
                // the hide flag.
                if (this.isSnapHide) {
                    target.setPseudoFree(true);
                } else {
                    target.setPseudoFree(false);
                }
            }
        }
    }

    protected float getStartSegmentX(SegmentBase s) {
        Point3f startPoint = new Point3f();
        // convert to plan coords
        startPoint = MathUtilities.convertSpaces(startPoint, (TransformableEntity) s, this);
        return startPoint.x;
    }

    protected float getEndSegmentX(SegmentBase s) {
        // The far end of the segment is at its x dimension along its own x axis. For a segment 24
        // long placed without rotation at x 10 on this line, the start is 10 and the end is 34.
        Point3f endPoint = new Point3f(s.getXDimension(), 0f, 0f);
        // convert to plan coords
        endPoint = MathUtilities.convertSpaces(endPoint, (TransformableEntity) s, this);
        return endPoint.x;
    }

    public void freeAllEdges() {
    }

    public void setBounds(float amount) {
    }

    public void setRealBounds() {
    }

    public void transformWorldSnapData(AffineTransform trans) {
        // transform the entity's snap edges and points with this entity's own transform
        if (worldSpaceSnappingEdges != null) {
            Iterator it = worldSpaceSnappingEdges.iterator();
            while (it.hasNext()) {
                // get a world space snapping edge
                SnappingEdge edge = (SnappingEdge) it.next();
                // transform it
                edge.transformToWorld(transform);
            }
        }
        if (worldSpaceSnappingPoints != null) {
            Iterator it = worldSpaceSnappingPoints.iterator();
            while (it.hasNext()) {
                // get a world space snapping point
                SnapPoint point = (SnapPoint) it.next();
                // transform it
                point.transformToWorld(transform);
            }
        }
    }

    /**
     * sets snapping on this entity and on all transformable descendants, including the children of the children, and their children, etc.
     */
    public void setSnapping(boolean clear) {
        // The parameter value becomes the snapping flag as given, for this entity and every
        // transformable descendant alike.
        this.snapping = clear;
        Iterator eos = new EnumerationIterator<EntityObject>(breadthFirstEnumeration());
        while (eos.hasNext()) {
            EntityObject child = (EntityObject) eos.next();
            // breadthFirstEnumeration includes this entity. Skipping it prevents setSnapping from
            // calling itself again on the same node without end.
            if (child instanceof TransformableEntity && child != this) {
                ((TransformableEntity) child).setSnapping(clear);
            }
        }
    }

    public void setSnapDebugPoint(Point3f p) {
    }

}
