package net.dalmedex.industry.walls;

import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.electrical.PowerIntent;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class CoreWallSet extends AbstractWallSet
        implements
        SnappableEntityInterface,
        Hostable,
        Measureable,
        InfoPaintable,
        ElevationPaintable,
        PlanDetailPaintable,
        SnappableILine,
        AutoDimensionable,
        ActionListener,
        Flippable,
        BasicAttributeGrippable,
        IceNodeListener {
    private String id;
    /**
     * Mirrors the wall's endpoints. It is refreshed in rebuildMyFields and used for view culling.
     */
    private ILine iLine = new ILine();
    private SegmentBucket fixedSegments = new SegmentBucket();
    private SegmentBucket modifiedSegments = new SegmentBucket();
    private SegmentBucket unModifiedSegments = new SegmentBucket();
    private SegmentBucket specialRemainderSegments = new SegmentBucket();
    private Stack usedSubWalls = new Stack();
    private String frameStyle = null;
    /**
     * May be null, in which case drawing skips auto dimensions.
     */
    private Map<TransformableEntity, IceDimension> autoDimensions;
    protected ArrayList worldSpaceSnappingEdges;
    protected ArrayList worldSpaceSnappingPoints;

    /**
     * Bucket keys are the x of the segment's origin in this wall set's space plus subWallStart.
     * Example: origin at x = 12 with subWallStart 48 gives key 60.0. The TreeMap keeps keys
     * ascending, and a second segment with the same key replaces the first. The other three add
     * methods use the same key rule.
     */
    public void addToFixedSegmentsBucket(
            AbstractWallSegment segment, float subWallStart) {
        Point3f segmentScreenLocation = MathUtilities.convertSpaces(
                new Point3f(0.0F, 0.0F, 0.0F), segment, this);

        this.fixedSegments
                .put(new Float(segmentScreenLocation.x + subWallStart),
                        segment);
    }

    public void addToModifiedSegmentsBucket(
            AbstractWallSegment segment, float subWallStart) {
        Point3f segmentScreenLocation = MathUtilities.convertSpaces(
                new Point3f(0.0F, 0.0F, 0.0F), segment, this);

        this.modifiedSegments
                .put(new Float(segmentScreenLocation.x + subWallStart),
                        segment);
    }

    public void addToSpecialRemainderSegmentsBucket(
            AbstractWallSegment segment, float subWallStart) {
        Point3f segmentScreenLocation = MathUtilities.convertSpaces(
                new Point3f(0.0F, 0.0F, 0.0F), segment, this);

        this.specialRemainderSegments.put(new Float(segmentScreenLocation.x + subWallStart),
                segment);
    }

    public void addToUnModifiedSegmentsBucket(
            AbstractWallSegment segment, float subWallStart) {
        Point3f segmentScreenLocation = MathUtilities.convertSpaces(
                new Point3f(0.0F, 0.0F, 0.0F), segment, this);

        this.unModifiedSegments
                .put(new Float(segmentScreenLocation.x + subWallStart),
                        segment);
    }

    /**
     * Returns the live bucket, not a copy. Changes made through it change this wall's state.
     */
    public TreeMap getFixedSegments() {
        return this.fixedSegments;
    }

    public TreeMap getUnModifiedSegments() {
        return this.unModifiedSegments;
    }

    public TreeMap getModifiedSegments() {
        return this.modifiedSegments;
    }

    public TreeMap getSpecialRemainderSegments() {
        return this.specialRemainderSegments;
    }

    private void printSegmentBuckets() {
        Object[] fixedKeySet = this.fixedSegments.keySet().toArray();
		if (fixedKeySet.length > 0) {}
        for (int i = 0; i < fixedKeySet.length; i++) {}

        Object[] modifiedKeySet = this.modifiedSegments.keySet().toArray();
		if (modifiedKeySet.length > 0) {}
        for (int i = 0; i < modifiedKeySet.length; i++) {}

		if (this.unModifiedSegments.size() > 0) {}

        for (Iterator it = this.unModifiedSegments.values().iterator(); it
                .hasNext(); ) {
            AbstractWallSegment segment = (AbstractWallSegment) it.next();

        }
        Object[] specialRemainderKeySet = this.specialRemainderSegments.keySet().toArray();
		if (specialRemainderKeySet.length > 0) {}
        for (int i = 0; i < specialRemainderKeySet.length; i++) {}
    }

    /**
     * The key must equal, as a Float, the key the segment was stored under. A recomputed value
     * that differs in the last bit removes nothing.
     */
    public void removeFixedSegment(Float key) {
        this.fixedSegments.remove(key);
    }

    protected ChildSolver createChildSolver() {
        return new AbstractWallSetChildSolver(this);
    }

    /**
     * Selection sort by distance from the wall's start point. Each pass moves the nearest
     * remaining sub-wall into the result and removes it from the vector returned by getSubWalls().
     * With equal distances the earlier entry wins because the test is strict. An empty wall gives
     * an empty vector.
     */
    public Vector getSortedSubWalls() {
        Vector subWalls = getSubWalls();

        Vector sortedSubWalls = new Vector();

        float closestDist = 3.4028235E+38F;
        int closestIndex = 0;

        int numSubWalls = subWalls.size();

        AbstractSubWall closest = null;

        for (int i = 0; i < numSubWalls; i++) {
            for (int j = 0; j < subWalls.size(); j++) {
                AbstractSubWall current = (AbstractSubWall) subWalls.get(j);
                float distToSubWall = MathUtilities.calculateLength(getStartPoint3f(),
                        current.getBasePointWorldSpace());

                if (distToSubWall < closestDist) {
                    closestDist = distToSubWall;
                    closestIndex = j;
                }
            }
            // Reset to Float.MAX_VALUE so the next pass finds the minimum among the sub-walls
            // still left.
            closestDist = 3.4028235E+38F;
            // closestIndex keeps its previous value when no distance beats the reset value, so it
            // is bounds-checked before use.
            if (closestIndex < subWalls.size()) {
                sortedSubWalls.add(subWalls.get(closestIndex));
                subWalls.remove(closestIndex);
            }
        }
        return sortedSubWalls;
    }

    public void pushIntentToInnerIntersections(String newIntentVal) {
        Vector<AbstractIntersection> intersections = getWallSnapSet().getIntersectionFactory()
                .getSortedIntersectionsForWall(this);

        // Removing the last entry before the first keeps index 0 valid. With fewer than two
        // intersections the removals throw, so the wall must have at least two. Only the entries
        // between the first and the last get the new value.
        intersections.remove(intersections.size() - 1);
        intersections.remove(0);

        AbstractIntersection lastIntersection = null;
        AbstractIntersection currentIntersection = null;
        for (AbstractIntersection intersection : intersections) {
            Attribute connectorAttribute = intersection.getAttributeObject("IntersectionConnector");
            if (connectorAttribute != null) {
                connectorAttribute.setCurrentValueAsString(newIntentVal);
                intersection.pushIntentToWallAttributes(newIntentVal);
            }
        }
    }

    /**
     * Both snapping lists must be set before this is called.
     */
    public void getDebugSnapDataInfo(Vector outputLinesForSolution,
                                     Vector outputPointsForSolution) {
        outputLinesForSolution.addAll(this.worldSpaceSnappingEdges);
        outputPointsForSolution.addAll(this.worldSpaceSnappingPoints);
    }

    private void pushSubWallToStack(AbstractSubWall subWall) {
        this.usedSubWalls.push(subWall);
    }

    private AbstractSubWall popSubWallFromStack(AbstractSubWall subWall) {
        AbstractSubWall newSubWall = null;
        if (!this.usedSubWalls.empty()) {
            newSubWall = (AbstractSubWall) this.usedSubWalls.pop();
        } else if (subWall == null) {
            newSubWall = createNewSubWall();
        } else {
            newSubWall = subWall;
        }

        return newSubWall;
    }

    protected AbstractSubWall createNewSubWall() {
        TypeObject type = Solution.typeObjectByName("DWL_SubWallType");
        AbstractSubWall newSubWall = new CoreSubWall("AbstractSubWall", type);

        if (AbstractSubWall.DEBUG_NEW_SOLVE) {
            newSubWall.createSegments(getFrameStyle());
        }

        return newSubWall;
    }

    /**
     * Post-increment: the wall takes the incoming index and the next free one is returned. Called
     * with 5, the wall gets 5 and 6 is returned.
     */
    public int assignAssemblyIndex(int assemblyIndex) {
        setAssemblyIndex(assemblyIndex++);
        return assemblyIndex;
    }

    public int getElevationSide(Point3f eye) {
        int side = ElevationUtility.getElevationSide(this, getStartPoint3f(),
                getEndPoint3f(), eye);

        return side;
    }

    /**
     * Segments are ordered by the x of their origin in this wall set's local space. Two segments
     * with the same x collapse to one entry, and the one visited later is kept.
     */
    public Object[] getSortedSegments() {
        TreeMap mappedSegs = new TreeMap();
        Vector segs = null;

        TreeMap ret = null;

        SegmentInterface si = null;
        TransformableEntity segment = null;

        Point3f worldSpaceBasePoint = new Point3f();

        for (Iterator it = getSubWalls().iterator(); it.hasNext(); ) {
            AbstractSubWall subWall = (AbstractSubWall) it.next();

            segs = subWall.getSegments();

            for (Iterator segmentIT = segs.iterator(); segmentIT.hasNext(); ) {
                si = (SegmentInterface) segmentIT.next();
                segment = (TransformableEntity) si;

                worldSpaceBasePoint = MathUtilities.convertSpaces(new Point3f(), segment, this);

                mappedSegs.put(new Float(worldSpaceBasePoint.x), si);
            }
        }
        return mappedSegs.values().toArray();
    }

    /**
     * The point is moved into wall-local space. A positive y puts the intent on one face, which
     * gives it a rotation of pi. Setting y to 0 places it on the wall line. A y of exactly 0 keeps
     * rotation 0.
     */
    public void acceptPowerIntent(PowerIntent pi) {
        Point3f modelSpacePoint = MathUtilities.convertSpaces(pi, this);

        AbstractWallSegment closestSegment = null;

        addToTree(pi);

        float rotation = 0.0F;

        if (modelSpacePoint.y > 0.0F)
            rotation = 3.1415927F;
        modelSpacePoint.y = 0.0F;

        pi.setBasePoint(modelSpacePoint);
        pi.setRotation(rotation);
        pi.setModified(true);

        setDetailsModified(true);
    }


    private AbstractWallSegment findCloseSegment(Point3f worldSpacePoint) {
        Object[] sorted = getSortedSegments();
        AbstractWallSegment segment = null;

        Object o = null;
        AbstractWallSegment ws = null;
        Point3f segmentStart = new Point3f();
        Point3f segmentEnd = new Point3f();

        Object model = o;
        float modelClose = 3.4028235E+38F;
        float tempClose = 0.0F;
        for (int i = 0; i < sorted.length; i++) {
            ws = (AbstractWallSegment) sorted[i];

            segmentStart = convertPointToLocal(ws.getBasePointWorldSpace());

            segmentEnd = new Point3f(segmentStart);
            segmentEnd.x += ws.getXDimension();

            tempClose = MathUtilities.calculateDistanceFromPointToLine(worldSpacePoint, segmentStart, segmentEnd);

            if (tempClose < modelClose) {
                model = ws;
                modelClose = tempClose;
            }
        }
        segment = (AbstractWallSegment) model;
        return segment;
    }

    public ElevationEntity addElevation(int elevationSide, Point3f camEye, int panelOverlap) {
        ElevationEntity elevMarker = ElevationUtility.getElevation(elevationSide, panelOverlap, camEye, this);

        addToTree(elevMarker);

        return elevMarker;
    }

    public PlanDetailEntity addPlanDetail(Point3f worldSpaceDropPoint, float yRotation) {
        PlanDetailEntity planDetailEntity = PlanDetailUtility.getPlanDetail(worldSpaceDropPoint, this, yRotation);

        addToTree(planDetailEntity);

        return planDetailEntity;
    }

    /**
     * Distance to the line through the wall's start and end points.
     */
    public float distanceFromPointToSelf(Point3f pt) {
        float distance = MathUtilities.calculateDistanceFromPointToLine(pt, getStartPoint3f(), getEndPoint3f());
        return distance;
    }

    public String getClassSnapSignature() {
        return "LANMEREX";
    }

    public boolean isRealTimeSolve() {
        return false;
    }

    public void destroyIntersections() {
        WallSnapSet wss = getWallSnapSet();
        AbstractIntersection wallIntersection = null;
        Vector intersections = wss.getIntersectionsForWall(this);

        for (Iterator it = intersections.iterator(); it.hasNext(); ) {
            wallIntersection = (AbstractIntersection) it.next();
            wallIntersection.destroy();
        }
    }

    public String getToolTip(Point3f cursorPoint) {
        if (cursorPoint != null) {
            AbstractWallSegment segmentAt = getSegmentAt(cursorPoint);

            if (segmentAt != null) {
                String ret = segmentAt.getToolTip(cursorPoint);
                return ret;
            }
        }

        if (this.frameStyle != null) {
            return "AbstractWallSet: " + this.frameStyle;
        }

        return "AbstractWallSet: " + getDescription();
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A wall must be strictly longer than 1 unit. A length of exactly 1.0 is invalid.
     */
    public boolean isValidSize() {
        return getLength() > 1.0F;
    }

    private Attribute getSideAttribute() {
        return getAttributeObject("DWL_Wall_Side");
    }

    /**
     * Attributes must be loaded by super before the upgrades below can read them. getSegmentFlip
     * is called for its upgrade side effect, and its result is ignored.
     */
    public void setAttributeHashMapFromXML(Node e) {
        super.setAttributeHashMapFromXML(e);

        getSegmentFlip();

        upgradePullAttributes();
    }

    /**
     * Runs on every load. Running it again changes nothing, because the replacement text never
     * contains the searched text.
     */
    private void upgradePullAttributes() {
        Attribute doorPull = getAttributeObject("DWL_DoorPullType");
        if (doorPull != null) {
            String oldValue = doorPull.getValueAsString();
            oldValue = oldValue.replaceAll("626", "630");
            modifyAttributeValue(doorPull.getKey(), oldValue);
        }

    }

    /**
     * A stored Segment_Flip value wins. Without one, the flip is derived from the older side
     * attribute. The stored attribute must be a BooleanAttribute, or the cast fails.
     */
    public boolean getSegmentFlip() {
        if (getAttributeHashMap().containsKey("Segment_Flip")) {
            BooleanAttribute ba = (BooleanAttribute) getAttributeObject("Segment_Flip");

            return ba.getCurrentValue();
        }

        return upgradeOldSideAttributes();
    }

    /**
     * Same as getSegmentFlip, so it can upgrade old side attributes as a side effect.
     */
    public boolean isFlipped() {
        return getSegmentFlip();
    }

    /**
     * The flip is the inverse of side A, so side B or any other side value means flipped.
     */
    private boolean upgradeOldSideAttributes() {
        boolean segmentFlip = !isWallSideA();

        if (containsAttributeKey("Segment_Flip")) {
            createNewAttribute("Segment_Flip", segmentFlip + "");
        }
        return segmentFlip;
    }

    /**
     * A missing side attribute counts as side A. Any value other than "A", compared
     * case-insensitively, means not side A.
     */
    public boolean isWallSideA() {
        Attribute sideAttribute = getSideAttribute();
        boolean isSideA = true;

        if ((sideAttribute != null) && (!sideAttribute.getValueAsString().equalsIgnoreCase("A"))) {
            isSideA = false;
        }

        return isSideA;
    }

    /**
     * The limits are squared distances, so 4.0 means 2 units. One endpoint within range is enough:
     * an endpoint 1.5 away gives 2.25, which counts as close.
     */
    public boolean isCloseEnough(SnappableILine line) {
        boolean closeEnough = false;

        float startDistanceSq = line.distanceToLineSq(getStartPoint().getCopyPoint());
        float endDistanceSq = line.distanceToLineSq(getEndPoint().getCopyPoint());

        if ((startDistanceSq <= 4.0F) || (endDistanceSq <= 4.0F)) {
            closeEnough = true;
        }

        return closeEnough;
    }

    public Point3f getIntersectionPoint(SnappableILine line) {
        return MathUtilities.getIntersectionPoint(getStartPoint3f(), getEndPoint3f(), line.getStartPoint3f(),
                line.getEndPoint3f(), false);
    }

    protected float getIceDimensionOffset() {
        return 55.0F;
    }

    public void populateDimensionForPlanDetail(PlanDetailEntity planDetail, IceDimensionUpdater iceDimensionUpdater) {
        for (Iterator it = getChildren(); it.hasNext(); ) {
            EntityObject currentChild = (EntityObject) it.next();

            if (currentChild instanceof AutoDimensionable) {
                ((AutoDimensionable) currentChild).populateDimensionForPlanDetail(planDetail, iceDimensionUpdater);
            }
        }
    }

    /**
     * Children are dimensioned first, then this wall's intersections. Intersections are skipped
     * when there is no snap set.
     */
    public void populateDimensionForElevation(TransformableEntity elevation, IceDimensionUpdater iceDimensionUpdater,
                                              int horizontalOrVertical, BitSet visibleLevelsBitSet,
                                              float elevationLeft, float elevationBottom) {
        for (Iterator it = getChildren(); it.hasNext(); ) {
            EntityObject currentChild = (EntityObject) it.next();

            currentChild.populateDimensionForElevation(elevation, iceDimensionUpdater, horizontalOrVertical,
                    visibleLevelsBitSet, elevationLeft, elevationBottom);
        }

        if (getWallSnapSet() != null) {
            for (AbstractIntersection intersection : getWallSnapSet().getIntersectionsForWall(this)) {
                intersection.populateDimensionForElevation(elevation, iceDimensionUpdater, horizontalOrVertical,
                        visibleLevelsBitSet, elevationLeft, elevationBottom);
            }
        }
    }

    /**
     * Both single and double doors are left out.
     */
    public Vector getSegmentsNonDoor() {
        Vector noDoorSegments = new Vector();

        for (Iterator it = getSubWalls().iterator(); it.hasNext(); ) {
            AbstractSubWall subWall = (AbstractSubWall) it.next();

            Vector segments = subWall.getSegments();

            for (Iterator segmentIT = segments.iterator(); segmentIT.hasNext(); ) {
                AbstractWallSegment segment = (AbstractWallSegment) segmentIT.next();

                if ((!segment.isDoor()) &&
                        (!segment.isDoubleDoor())) {
                    noDoorSegments.add(segment);
                }
            }
        }
        return noDoorSegments;
    }

    /**
     * Order matters. super rebuilds first, then iLine is resynced to the current endpoints for
     * isInView and isTooSmall. The wall calculates itself before its descendants.
     */
    protected void rebuildMyFields() {
        super.rebuildMyFields();

        this.iLine.setStartPoint(getStartPoint3f());
        this.iLine.setEndPoint(getEndPoint3f());

        calculate();

        // recalculate every transformable descendant once the wall itself is up to date
        for (Iterator it = getBreadthFirstEnumerationIterator(); it.hasNext(); ) {
            Object currentNode = it.next();

            if ((currentNode != null) && (currentNode instanceof TransformableEntity)) {
                ((TransformableEntity) currentNode).calculate();
            }
        }
    }

    private void setSubWallsModified(boolean modified) {
        Vector subWalls = getSubWalls();

        for (int i = 0; i < subWalls.size(); i++) {
            ((AbstractSubWall) subWalls.get(i)).setModified(modified);
        }
    }

    public Vector<AbstractWallSegment> getSegments() {
        Vector segments = new Vector();

        for (Iterator it = getSubWalls().iterator(); it.hasNext(); ) {
            AbstractSubWall subWall = (AbstractSubWall) it.next();

            segments.addAll(subWall.getSegments());
        }
        return segments;
    }

    /**
     * The given point must be in parent space, because each sub-wall's base point is converted to
     * parent space before comparing. Returns null when there are no sub-walls, and the first of
     * equal distances wins.
     */
    public AbstractSubWall getAdjacentSubWall(Point3f subWallOffsetPoint) {
        Vector subWalls = getSubWalls();

        AbstractSubWall returnWall = null;

        float bestDistance = 3.4028235E+38F;
        for (Iterator it = subWalls.iterator(); it.hasNext(); ) {
            AbstractSubWall currentSubWall = (AbstractSubWall) it.next();

            float currentDistance =
                    MathUtilities.calculateLength(convertPointToParentSpace(currentSubWall.getBasePoint3f()),
                            subWallOffsetPoint);

            if (currentDistance < bestDistance) {
                bestDistance = currentDistance;
                returnWall = currentSubWall;
            }
        }
        return returnWall;
    }

    /**
     * Walls count as adjacent when any endpoint pair matches within 1e-3 on every coordinate. This
     * wall is excluded. A snap set is required.
     */
    public Vector<AbstractWallSet> getAdjacentAbstractWallSets() {
        Vector sets = new Vector();

        Vector abstractSets = getWallSnapSet().getWallSets();

        AbstractWallSet currWallSet = null;

        for (int i = 0; i < abstractSets.size(); i++) {
            currWallSet = (AbstractWallSet) abstractSets.get(i);

            if ((currWallSet != this) && ((currWallSet.getStartPoint3f().epsilonEquals(getStartPoint3f(), 1.E-3F)) ||
                    (currWallSet.getStartPoint3f().epsilonEquals(getEndPoint3f(), 1.E-3F)) ||
                    (currWallSet.getEndPoint3f().epsilonEquals(getStartPoint3f(), 1.E-3F)) ||
                    (currWallSet.getEndPoint3f().epsilonEquals(getEndPoint3f(), 1.E-3F)))) {
                sets.add(currWallSet);
            }

        }

        return sets;
    }

    public boolean isInView(Rectangle2D.Float viewRect) {
        return this.iLine.isInView(viewRect);
    }

    public boolean isTooSmall(Transform3D viewingTransform) {
        return this.iLine.isTooSmall(viewingTransform);
    }

    /**
     * Intersections this wall no longer has are marked modified so they are solved again.
     */
    public void modifyIntersections(Vector formerIntersections) {
        WallSnapSet wss = getWallSnapSet();

        Vector currentIntersections = wss.getIntersectionsForWall(this);

        for (Iterator it = formerIntersections.iterator(); it.hasNext(); ) {
            AbstractIntersection ai = (AbstractIntersection) it.next();

            if (!VectorUtilities.vectorContains(currentIntersections, ai)) {
                ai.setModified(true);
            }
        }
    }

    public float getThickness() {
        return getYDimension();
    }

    public Vector getOutletForSegment(AbstractWallSegment ws) {
        return new Vector();
    }

    public float getOffsetX() {
        return 0.0F;
    }

    public float getOffsetY() {
        return 0.0F;
    }

    /**
     * A side of -2 matches every side. The tag is only registered when both the key and the marker
     * text are non-empty. The text of the last matching elevation is returned, or "" when none
     * match.
     */
    public String solveElevationLabelForTag(String key, int side, TreeMap<String, String> solutionElevationLabelsTreeMap) {
        String elevationLabel = null;
        String markerText = "";
        for (Iterator it = getElevations(); it.hasNext(); ) {
            ElevationEntity ee = (ElevationEntity) it.next();
            if ((side == -2) || (ee.getSide() == side)) {
                markerText = ee.calcMarkerText();
                if ((key.length() > 0) && (!markerText.equals("")))
                    Solution.addElevationTagForSearching(key, markerText, solutionElevationLabelsTreeMap);
            }
        }
        return markerText;
    }


    /**
     * The frame is chosen at the fixture's world-space height. Returns null when no segment hosts
     * the fixture.
     */
    public AbstractFrame getWallFixtureHostFrame(TransformableEntity te) {
        AbstractFrame frameToAddTo = null;
        AbstractWallSegment segment = getWallFixtureHostSegment(te);

        if (segment != null) {
            frameToAddTo = segment.getChildFrameAt(te.getBasePointWorldSpace().z);
        }

        return frameToAddTo;
    }


    /**
     * There is no early exit, so when several segments contain the fixture, the last one wins.
     * Returns null when none does.
     */
    public AbstractWallSegment getWallFixtureHostSegment(TransformableEntity fixture) {
        AbstractWallSegment segment = null;
        for (AbstractWallSegment currentSegment : getSegments()) {
            if (currentSegment.containsTransformable(fixture)) {
                segment = currentSegment;
            }
        }
        return segment;
    }

    /**
     * Lines are collected and bounds updated before the snap set joins the tree, so it enters with
     * current geometry. It is marked modified after adding.
     */
    public void addToSolution(Solution solution) {
        SnapSetEntity ss = getSnapSet();
        ss.collectILines();
        ss.updateBounds();

        solution.addToTree(ss, -1);
        ss.setModified(true);
    }


    public void setStyleOwnerSelected(Attribute selectedAttribute) {
        setSelected(true);
    }

    private ICadLineNode cadLineNode;

    /**
     * The dirty flag is cleared before drawing. The line node is created and added to the first
     * layer only once; later calls move its endpoints so each wall keeps a single node. rootIn
     * must be an ICadRootNode.
     */
    public void drawCad(ICadTreeNode rootIn, int action) {
        if (isDirty(action)) {
            setNotDirty(action);
            ICadLayerTreeNode defaultLayer = (ICadLayerTreeNode) ((ICadRootNode) rootIn).getLayers().get(0);

            if (this.cadLineNode == null) {
                this.cadLineNode = new ICadLineNode(this, getStartPoint3f(), getEndPoint3f());

                this.cadLineNode.setScheduledAction(0);

                defaultLayer.addChild(this.cadLineNode);
            } else {
                this.cadLineNode.setStartPoint(getStartPoint3f());
                this.cadLineNode.setEndPoint(getEndPoint3f());
                this.cadLineNode.setScheduledAction(2);
            }

            if (getIceDimension() != null) {
                ICadLayerTreeNode iceDims = ((ICadRootNode) rootIn).getLayerNodeByLayerName("ICE Dimensions");
                if (iceDims != null) {
                    getIceDimension().drawCad(iceDims, action, this);
                }
            }
        }

        // Auto dimensions, the warning and the children are drawn on every call, whether or not
        // the wall was dirty.
        if (this.autoDimensions != null) {
            ICadLayerTreeNode iceDims = ((ICadRootNode) rootIn).getLayerNodeByLayerName("ICE Dimensions");

            Collection myDim = this.autoDimensions.values();
            for (Iterator autoDimsIterator = myDim.iterator(); autoDimsIterator.hasNext(); ) {
                IceDimension iceDimension = (IceDimension) autoDimsIterator.next();
                iceDimension.drawCad(iceDims, action, this);
            }
        }
        drawCadWarning(rootIn);

        drawChildrenCad(rootIn, action);
    }

    /**
     * The base drawing runs first, then each auto dimension is drawn with this wall's world
     * matrix.
     */
    public void drawIceCadDotNet(int action, IceCadNodeContainer container, IceCadIceApp app) {
        super.drawIceCadDotNet(action, container, app);

        if (this.autoDimensions != null) {
            for (IceDimension iceDimension : this.autoDimensions.values()) {
                iceDimension.drawIceCadDotNet(container, this.getEntWorldSpaceMatrix(), false);
            }
        }
    }
}
