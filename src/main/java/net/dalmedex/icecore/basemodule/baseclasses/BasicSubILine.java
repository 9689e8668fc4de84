/*
 * Models a run of panel segments along a parent ILine, keeping its height, depth and base point in
 * step with its Segment children and its parent. During solve, when the line was modified at
 * entry, segments are ordered by base x and each adjacent pair is checked: differing top heights
 * get hi-lo trim posts, and optionally top caps. The hiLoEndTrims vector acts as a short-lived
 * pool, so that pass must run collect, then validate, then destroy in that order. The rest
 * supplies elevation and plan-detail drawing, auto dimensions, stick lists for the sub-line solve,
 * segment cloning and panel-style pasting, mostly by delegating to the segments, the parent ILine
 * or the base class.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import lombok.SneakyThrows;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.warnings.WarningReason0186;
import net.lanmerex.icelib.warnings.WarningReason0237;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BucketGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IntersectionUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.PanelStyleInterface;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;

/**
 * Protected hooks such as needCalculateHiLoTopCap, needSingleHiLoTrim and getHiLoTrimHeightList
 * hold the defaults below, which control how the hi-lo passes in solve behave.
 */
public class BasicSubILine extends BasicSubIlineBase implements SubILineInterface, ElevationPaintable, PlanDetailPaintable, AutoDimensionable, PanelStylePastable {

    /**
     * Reuse pool of existing BasicPost children. It is refilled at the start of each hi-lo trim
     * pass, drained by getFirstHiLoEndTrim, and whatever is left is destroyed and cleared at the
     * end, so it holds nothing meaningful between solves.
     */
    private Vector<BasicPost> hiLoEndTrims = new Vector<>();

    /**
     * Replaced by a fresh node on every call to drawSelectionLabelNode.
     */
    private Ice2DSelectionLabelNode selectionLabelNode;
    /**
     * Detached from its parent in cutFromTree2D and set to null in destroy2DAsset.
     */
    private Ice2DShapeNode elevationNode = null;

    // solveId helps to group SubILines that line up to make a "continuous" run of panels on a wallSide
    // default to -2.0
    private double panelRunSolveId = -2.0;

    // set by the panel run config, used to know what subilines are valid when placing HW on a subILine
    private boolean validForPanelRunConfig = true;

    /**
     * Selected lines draw in red.
     */
    public BasicSubILine(String typeableEntityId, TypeObject startingType, OptionObject startingOption) {
        super(typeableEntityId, startingType, startingOption);
        selectedColor = Color.red;
    }

    /**
     * The attribute value is copied as text through string concatenation, so "true" or "false" is
     * written onto the clone. Lines without the attribute are cloned without it.
     */
    public BasicSubILine buildClone(BasicSubILine clone) {
        super.buildClone(clone);

        // carry the plan auto dimension setting over to the clone
        BooleanAttribute bool = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
        if (bool != null)
            clone.modifyAttributeValue("PlanAutoDimension", bool.getCurrentValue() + "");

        return clone;
    }

    /**
     * The detail is attached as a child of this line so it lives in the same entity tree.
     */
    public PlanDetailEntity addPlanDetail(Point3f pointInWorldSpace2X, float zSpace) {
        PlanDetailEntity newEntity = PlanDetailUtility.getPlanDetail(pointInWorldSpace2X, this, zSpace);
        addToTree(newEntity);
        return newEntity;
    }

    /**
     * Same PlanAutoDimension carry-over as buildClone, applied on top of the base buildClone2.
     */
    public BasicSubILine buildClone2(BasicSubILine clone) {
        super.buildClone2(clone);

        // carry the plan auto dimension setting over to the clone
        BooleanAttribute bool = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
        if (bool != null)
            clone.modifyAttributeValue("PlanAutoDimension", bool.getCurrentValue() + "");

        return clone;
    }

    /**
     * The copy keeps this line's id, type and option; buildClone then copies the rest of the state
     * onto it.
     */
    public Object clone() {
        BasicSubILine copy = new BasicSubILine(getId(), currentType, currentOption);
        return buildClone(copy);
    }

    /**
     * Returns the clone rather than the parent, so callers can keep configuring the copy.
     */
    public EntityObject buildFrameClone(BasicSubILine clone, EntityObject parent) {
        super.buildFrameClone(clone, parent);
        return clone;
    }

    /**
     * Iterates a cloned child list, so callers may change the children while using the result.
     * Order follows child order, not position along the line; use getSortedSegments for x order.
     */
    public Vector<Segment> getSegments() {
        // collect all of the segments on the sub i line
        Vector<Segment> segments = new Vector<>();
        for (Iterator i = getClonedChildren(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof Segment)
                segments.add((Segment) o);
        }
        return segments;
    }

    /**
     * Scans by child index and returns the first Segment, or null when there is none.
     * autoFlipToMatchValidStartIntersection relies on this to pick the segment it flips.
     */
    public Segment getFirstSegment() {
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject child = getChildEntityAt(i);
            if (child instanceof Segment) {
                return (Segment) child;
            }
        }
        return null;
    }

    /**
     * Overrides whatever the base class set with the middle of the X and Z extents at Y 0; a 48 by
     * 30 line gives (24, 0, 15).
     */
    @Override
    protected void calculateGeometricCenter() {
        super.calculateGeometricCenter();
        setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, 0, getZDimension() * 0.5f));
    }

    public String getStyleNameAttributeName() {
        return null;
    }

    public void buildFrom(SubILineInterface subILine) {
    }

    /**
     * Fixed remainder length of 4.0 at this level.
     */
    public float getMinimumRemainderLength() {
        return 4.0f;
    }

    /**
     * Returns null when there is no parent ILine or it has no wall solver.
     */
    public BucketGroup getBucketGroup() {
        ILineInterface iLine = getMyParentILine();
        if (iLine != null) {
            BasicILineWallSolver solver = iLine.getWallSolver();
            if (solver != null)
                return solver.getBucketGroup();
        }
        return null;
    }

    /**
     * Returns null under the same conditions as getBucketGroup.
     */
    public Iterator<? extends SubILineBaseInterface> getSortedSubILines() {
        ILineInterface iLine = getMyParentILine();
        if (iLine != null) {
            BasicILineWallSolver solver = iLine.getWallSolver();
            if (solver != null)
                return solver.getSortedSubILines();
        }
        return null;
    }

    //tells the base class what type of children
    protected Class<? extends SegmentBase> getSegmentChildInterface() {
        return Segment.class;
    }

    /**
     * The new elevation is marked modified straight away so the next solve rebuilds it.
     */
    public ElevationEntity addElevation(int type, Point3f startPoint3f, int pullBackSide) {
        ElevationEntity newEntity = ElevationUtility.getElevation(type, pullBackSide, startPoint3f, this);
        addToTree(newEntity);
        newEntity.setModified(true);
        return newEntity;
    }

    /**
     * Start and end are converted from local to world space before the side is decided against the
     * click point.
     */
    public int getElevationSide(Point3f clickPoint) {
        return ElevationUtility.getElevationSide(this, convertPointToWorldSpace(getStartPoint()), convertPointToWorldSpace(getEndPoint()), clickPoint);
    }

    public Iterator getElevations() {
        return (new TypeIterator(getChildren(), ElevationEntity.class));
    }

    public boolean drawElevationCeilingLine() {
        return false;
    }

    public boolean drawElevationStartLine() {
        return true;
    }

    public boolean drawElevationEndLine() {
        return true;
    }

    /**
     * Sets the dirty flag on each elevation child, unlike setElevationsModified, which sets the
     * modified flag.
     */
    public void setElevationsDirty() {
        for (Iterator i = getElevations(); i.hasNext(); ) {
            ElevationEntity currentElevation = (ElevationEntity) i.next();
            currentElevation.setDirty();
        }
    }

    /**
     * Marks every ElevationEntity child modified; other children are skipped.
     */
    public void setElevationsModified() {
        for (Iterator i = getChildren(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof ElevationEntity) {
                ElevationEntity tempEntity = (ElevationEntity) o;
                tempEntity.setModified(true);
            }
        }
    }

    /**
     * Base dimensions come first. Depth is then taken from the parent's panel depth (kept as is
     * without a parent), and height from the segments.
     */
    protected void calculateDimensions() {
        super.calculateDimensions();
        ILineInterface parentILine = getMyParentILine();
        if (parentILine != null)
            setYDimension(parentILine.getPanelDepthForPanels());
        calculateZDimension();
    }

    /**
     * Height is the largest segment Z dimension with a floor of 1.0. Segments of 30 and 42 give
     * 42; a line with no segments gets 1.0.
     */
    private void calculateZDimension() {
        float maxHeight = 1.0f;
        for (Segment segment : getSegments()) {
            if (maxHeight < segment.getZDimension())
                maxHeight = segment.getZDimension();
        }
        setZDimension(maxHeight);
    }

    /**
     * The base point moves to the start point only when one exists, and the auto dimension is
     * recalculated afterwards so it uses the new position.
     */
    public void calculateLocalSpace() {
        super.calculateLocalSpace();
        Point3f point = getStartPoint();
        if (point != null) {
            setBasePoint(point);
        }
        calculateAutoDimension();
    }

    /**
     * The modified state is read before super.solve() runs, so the hi-lo passes follow the state
     * at entry. The segments are sorted once and the same array goes to all three passes.
     */
    public void solve() {
        boolean isModified = isModified();
        super.solve();
        if (isModified) {
            Object[] segments = getSortedSegments();
            calculateHiLoEndTrims(segments);
            calculatePanelBrackets(segments);
            calculateHiloTopCaps(segments);
        }
    }

    /**
     * Runs only when the needCalculateHiLoTopCap hook allows it. A segment gets a top cap when a
     * neighbour is more than 0.2 taller. Heights 42, 30, 42 give false, true, false: only the
     * middle one has a taller neighbour. A 30.1 neighbour next to 30 does not count.
     */
    protected void calculateHiloTopCaps(Object[] segments) {
        if (needCalculateHiLoTopCap()) {
            Segment leftSeg = null;
            Segment segment = null;
            Segment rightSeg = null;
            float highestNeighbourHeight = 0.0f;

            for (int i = 0; i < segments.length; i++) {
                leftSeg = ((i - 1) >= 0 ? (Segment) segments[i - 1] : null);
                segment = (Segment) segments[i];
                rightSeg = ((i + 1) < segments.length ? (Segment) segments[i + 1] : null);

                float segmentHeight = segment.getHeight();

                if (((segment instanceof Segment) && (leftSeg != null) &&
                        (leftSeg.getHeight() > (segmentHeight + 0.2f))) ||
                        ((rightSeg != null) && (rightSeg.getHeight() > (segmentHeight + 0.2f)))) {
                    segment.setHiLoTopCap(true);
                } else if ((segment instanceof Segment))
                    segment.setHiLoTopCap(false);
            }
        }
    }

    //overridden by sub classes
    protected boolean needCalculateHiLoTopCap() {
        return false;
    }

    /**
     * No-op at this level; it receives the same sorted array as the trim and top cap passes.
     */
    protected void calculatePanelBrackets(Object[] segments) {

    }

    /**
     * Order matters: existing posts are pooled first, each adjacent pair then reuses or creates
     * posts, and only the unclaimed ones are destroyed. Destroying first would discard posts that
     * could have been reused.
     */
    protected void calculateHiLoEndTrims(Object[] sortedSegments) {
        collectHiLoEndTrims();
        validateHiLoEndTrims(sortedSegments);
        destroyUnusedHiLoEndTrims();
    }

    /**
     * Every BasicPost child enters the pool whatever its type; type matching happens later in
     * getFirstHiLoEndTrim.
     */
    private Vector<BasicPost> collectHiLoEndTrims() {
        // 0) clear the hiloEndTrims vector
        hiLoEndTrims.clear();

        // 1) get all of those hiloEndTrims that already exist so we can decide whether they should be reused or not.
        Object post = null;
        for (Iterator i = getChildren(); i.hasNext(); ) {
            post = i.next();
            if (post instanceof BasicPost) {
                hiLoEndTrims.add((BasicPost) post);
            }
        }

        return hiLoEndTrims;
    }

    /**
     * Walks consecutive pairs in x order, so n segments give n - 1 checks. With zero or one
     * segment nothing is checked, and every pooled post is then destroyed.
     */
    private void validateHiLoEndTrims(Object[] sortedSegments) {
        Segment seg1 = null;
        Segment seg2 = null;

        for (int i = 0; i < sortedSegments.length - 1; i++) {
            seg1 = (Segment) sortedSegments[i];
            seg2 = (Segment) sortedSegments[i + 1];

            validateHiLoEndTrim(seg1, seg2);
        }
    }

    /**
     * Destroys from the end of the pool backwards, then empties it so the next pass starts clean.
     */
    private void destroyUnusedHiLoEndTrims() {
        BasicPost trim = null;

        for (int i = hiLoEndTrims.size() - 1; i >= 0; i--) {
            trim = hiLoEndTrims.get(i);
            trim.destroy();
        }
        hiLoEndTrims.clear();
    }

    /**
     * Tops within 0.5 of each other need no trim. Otherwise posts sit at segmentB's base point,
     * starting at the lower top. Rotation is 0 when A is higher and PI otherwise, mirrored when
     * hiLoTrimPointToHigherSegment is true. For example, A at 42 and B at 30 give a difference of
     * 12, a bottom of 30 and rotation 0.
     */
    protected void validateHiLoEndTrim(Segment segmentA, Segment segmentB) {
        // Make sure that an adjacent hiload post, or array of posts is created where the lo panels meet the hi ones.
        float segmentATopElevation = segmentA.getHeightWithTopCapPositionFrame();
        float segmentBTopElevation = segmentB.getHeightWithTopCapPositionFrame();

        if (!MathUtilities.isSameFloat(segmentATopElevation, segmentBTopElevation, 0.5f)) {

            TypeObject hiLoPostType = getChildTypeFor(BasicPost.class);

            if (hiLoPostType != null) {
                BasicPost hiLoPostElement = null;

                float botElevation = Math.min(segmentATopElevation, segmentBTopElevation);
                float difference = Math.abs(segmentATopElevation - segmentBTopElevation);
                float yRotation = 0;

                Point3f position = null;
                Point3f loSegBase = null;

                // segmentB is the later segment in x order, so the trim stands at the joint
                // between the two.
                loSegBase = segmentB.getBasePoint3f();

                if (segmentATopElevation > segmentBTopElevation)
                    yRotation = 0;
                else
                    yRotation = (float) Math.PI;

                if (hiLoTrimPointToHigherSegment())
                    yRotation = (float) Math.PI - yRotation;

                // Three strategies: aligned with the higher segment's panels, one post covering
                // the whole difference, or a stack built from the height list.
                if (needHiLoTrimAlignedWithPanel()) {
                    validateAlignedHiLoTrim(segmentA, segmentB, segmentATopElevation, segmentBTopElevation, yRotation, hiLoPostType);
                } else if (needSingleHiLoTrim()) {
                    // Get the first post from the collected list of debris or, if there isn't one, make it fresh
                    hiLoPostElement = getFirstHiLoEndTrim(hiLoPostType);
                    if (hiLoPostElement == null) {
                        hiLoPostElement = (BasicPost) getTypeableEntityInstance("", hiLoPostType, hiLoPostType.getDefaultOption());
                        if (hiLoPostElement != null)
                            addToTree(hiLoPostElement);
                    }

                    if (hiLoPostElement != null) {
                        // A single post spans the full difference, for example 12 tall from
                        // elevation 30.
                        hiLoPostElement.setBasePoint(loSegBase.x, loSegBase.y, botElevation);
                        hiLoPostElement.setRotation(yRotation);
                        hiLoPostElement.setZDimension(difference);

                        hiLoPostElement.setHiLoAttribute();
                        setPostSystemIndicator(hiLoPostElement, segmentA, segmentB);
                        hiLoPostElement.solve();
                    }
                } else {
                    // Stack trims from the height list on top of each other until the difference between the segments is covered
                    float[] trimTypes = getHiLoTrimHeightList();
                    if (trimTypes.length < 1)
                        return;

                    float currentElevation = botElevation;

                    // Posts are stacked until less than 0.3 remains uncovered.
                    while (difference - 0.3f > 0) {
                        hiLoPostElement = getFirstHiLoEndTrim(hiLoPostType);
                        if (hiLoPostElement == null) {
                            hiLoPostElement = (BasicPost) getTypeableEntityInstance("", hiLoPostType, hiLoPostType.getDefaultOption());
                            if (hiLoPostElement != null)
                                addToTree(hiLoPostElement);
                        }

                        if (hiLoPostElement == null)
                            return;

                        // Get the height of the trim that we need
                        float height = 0f;
                        // First fit: the first entry not larger than the remaining difference (or
                        // within 0.2 of it) wins, so list order decides which heights are tried
                        // first. With {24, 12, 6} and a difference of 30, the heights 24 and then
                        // 6 are used, leaving 0.
                        for (float trimType : trimTypes) {
                            if ((trimType < difference) || (MathUtilities.isSameFloat(trimType, difference, 0.2f))) {
                                height = trimType;
                                break;
                            }
                        }
                        // When no entry fits, the last entry is used even though it overshoots;
                        // with the default {36} and a difference of 12, one 36 tall post is placed
                        // and the loop ends.
                        if (height < 0.1f)
                            height = trimTypes[trimTypes.length - 1];

                        // Heights under 1.0 stop the stack, which keeps the loop from running with
                        // near-zero steps.
                        if (height < 1.0f)
                            return;

                        hiLoPostElement.setBasePoint(loSegBase.x, loSegBase.y, currentElevation);
                        hiLoPostElement.setRotation(yRotation);
                        hiLoPostElement.setZDimension(height);

                        difference = difference - height;
                        currentElevation += height;

                        hiLoPostElement.setHiLoAttribute();
                        setPostSystemIndicator(hiLoPostElement, segmentA, segmentB);

                        hiLoPostElement.solve();
                    }
                }
            }
        }
    }

    /**
     * The base point is copied so raising its z for each post leaves the segment's own point
     * untouched. Trim heights come from the panel heights of the higher segment, starting at the
     * lower top, and each post is stacked on the previous one.
     */
    protected void validateAlignedHiLoTrim(Segment segmentA, Segment segmentB, float segmentATopElevation, float segmentBTopElevation, float trimRotation, TypeObject hiLoPostType) {
        Point3f loSegBase = new Point3f(segmentB.getBasePoint3f());
        BasicPost hiLoPostElement = null;

        // Should be aligned with the PANELS on the "HI" segment - so we need to get the valid heights first
        float trimBaseStart = Math.min(segmentATopElevation, segmentBTopElevation);
        loSegBase.z = trimBaseStart;

        List panelHeightList = IntersectionUtilities.getPanelHeightsForSegment(
          segmentATopElevation > segmentBTopElevation ? segmentA : segmentB);

        List trimHeightList = IntersectionUtilities.getVHTrimHeightList(trimBaseStart, panelHeightList);

        // A null or empty height list places no posts, so any pooled posts are left for
        // destroyUnusedHiLoEndTrims.
        if ((trimHeightList != null) && (trimHeightList.size() > 0)) {
            for (Iterator trimIter = trimHeightList.iterator(); trimIter.hasNext(); ) {
                Float height = (Float) trimIter.next();

                // Get the first post from the collected list of debris or, if there isn't one, make it fresh
                hiLoPostElement = getFirstHiLoEndTrim(hiLoPostType);
                if (hiLoPostElement == null) {
                    hiLoPostElement = (BasicPost) getTypeableEntityInstance("", hiLoPostType, hiLoPostType.getDefaultOption());
                    if (hiLoPostElement != null)
                        addToTree(hiLoPostElement);
                }

                if (hiLoPostElement != null) {
                    hiLoPostElement.setBasePoint(loSegBase.x, loSegBase.y, loSegBase.z);
                    hiLoPostElement.setRotation(trimRotation);
                    hiLoPostElement.setZDimension(height);
                    setPostSystemIndicator(hiLoPostElement, segmentA, segmentB);
                }

                loSegBase.z += height;
            }
        }
    }

    protected boolean hiLoTrimPointToHigherSegment() {
        return false;
    }

    protected boolean needHiLoTrimAlignedWithPanel() {
        return false;
    }

    //meaning just use the diff between segments
    protected boolean needSingleHiLoTrim() {
        return true;
    }

    /**
     * Default list used by the stacked strategy: a single 36 entry.
     */
    protected float[] getHiLoTrimHeightList() {
        return new float[]{36.0f};
    }

    /**
     * No-op here; it is called with the first segment of the pair as openSegment and the second as
     * closedSegment.
     */
    protected void setPostSystemIndicator(BasicPost post, Segment openSegment, Segment closedSegment) {

    }

    /**
     * Takes the head of the pool off in every case. It returns that post only if its type equals
     * desiredType, and otherwise returns null so the caller creates a new post.
     */
    protected BasicPost getFirstHiLoEndTrim(TypeObject desiredType) {
        BasicPost post = null;
        if (hiLoEndTrims.size() > 0) {
            post = hiLoEndTrims.firstElement();
            hiLoEndTrims.remove(post);

            if (!post.getCurrentType().equals(desiredType)) {
                post = null;
            }
        }
        return post;
    }

    /**
     * Segments are keyed by base x in a TreeMap, so the array is in ascending x. Two segments at
     * the same x share a key, and the later one replaces the earlier: base x values 0, 48, 48 give
     * two entries.
     */
    public Object[] getSortedSegments() {
        // Create a map so that the segments can be accessed in the order that they exist on the iline
        TreeMap segments = new TreeMap();

        float segmentX = 0.0f;
        Object segment = null;
        Point3f segPoint = new Point3f();

        for (Segment s : getSegments()) {
            segPoint = s.getBasePoint3f();
            segmentX = segPoint.x;
            segments.put(new Float(segmentX), s);

        }
        return segments.values().toArray();
    }

    /**
     * Narrows the base class result to Segment with a cast.
     */
    public Segment findSegment(Point3f pointLocalSpace) {
        return (Segment) super.findSegment(pointLocalSpace);
    }

    /**
     * Each base class result is cast to Segment into a new vector.
     */
    public Vector<Segment> findSegments(float x1, float x2) {
        Vector<Segment> rVal = new Vector<>();
        Vector<? extends SegmentBase> sbValues = super.findSegments(x1, x2);
        for (SegmentBase sb : sbValues) {
            rVal.add((Segment) sb);
        }
        return rVal;
    }

    /**
     * Same narrowing as findSegments, using the base class's edge-inclusive search.
     */
    public Vector<Segment> findSegmentsIncludeEdge(float x1, float x2) {
        Vector<Segment> rVal = new Vector<>();
        Vector<? extends SegmentBase> sbValues = super.findSegmentsIncludeEdge(x1, x2);
        for (SegmentBase sb : sbValues) {
            rVal.add((Segment) sb);
        }
        return rVal;
    }

    /**
     * With the new elevation system or 3D elevations, only the base drawing runs, under the
     * "SubILine" layer name. Otherwise the base drawing is followed by the local shape
     * computation.
     */
    public void draw2DElevation(int layerImportance, Ice2DContainer iceFrame, boolean useRenderRelationship, SolutionSetting theSolutionSetting) {

        if (ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation())
        {
            setCustomElevationLayerName("SubILine");
            super.draw2DElevation(layerImportance, iceFrame, useRenderRelationship, theSolutionSetting);
            return;
        }

        super.draw2DElevation(layerImportance, iceFrame, useRenderRelationship, theSolutionSetting);

        draw2DElevationShape(layerImportance, iceFrame, theSolutionSetting);
    }

    /**
     * The rectangle is inset 0.25 on every side; when the geometric center sits at half height, a
     * 48 by 30 line gives (0.25, 0.25, 47.5, 29.5).
     */
    private void draw2DElevationShape(int layerImportance, Ice2DContainer iceFrame, SolutionSetting theSolutionSetting) {
        Point3f offset = getNamedPointLocal("geometricCenterPoint");
        if (offset == null) offset = new Point3f();
        Rectangle2D rectangle = new Rectangle2D.Float(0.25f, (-0.5f * getZDimension()) + offset.z + 0.25f, getXDimension() - 0.5f, getZDimension() - 0.5f);

        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();
        matrix.mul(getEntWorldSpaceMatrix());

        Matrix4f conversion = new Matrix4f();
        conversion.setIdentity();
        // The 90 degree X rotation maps a drawing point (x, y) to local (x, 0, y), so the
        // drawing's vertical becomes the line's height.
        conversion.rotX((float) Math.toRadians(90));
        matrix.mul(conversion);
    }

    /**
     * The label shows the current option's description and is visible only while the line is
     * selected. After the same X rotation used for the shape, its -6 offset places it 6 below the
     * base.
     */
    private void drawSelectionLabelNode(Ice2DContainer iceFrame) {
        String labelText = getCurrentOption().getDescription();

        Matrix4f labelMatrix = new Matrix4f();
        labelMatrix.setIdentity();
        labelMatrix.mul(getEntWorldSpaceMatrix());

        Matrix4f conversion = new Matrix4f();
        conversion.setIdentity();
        conversion.rotX((float) Math.toRadians(90));
        labelMatrix.mul(conversion);

        float dimLength = 0.0f;
        // side 1 is the reverse side of the elevation
        if (iceFrame.getSide() == 1) {
            Matrix4f reversal = new Matrix4f();
            reversal.setIdentity();
            reversal.rotY((float) Math.toRadians(180));
            labelMatrix.mul(reversal);
            dimLength = -getLength();
        }

        Matrix4f translation = new Matrix4f();
        translation.setIdentity();
        translation.setTranslation(new Vector3f(dimLength, -6.0f, 0));
        labelMatrix.mul(translation);

        selectionLabelNode = new Ice2DSelectionLabelNode("Dimensions", this, labelMatrix, labelText);
        selectionLabelNode.setVisible(isSelected());
        selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
        selectionLabelNode.setSelectionColor(Color.BLACK);

        iceFrame.add(selectionLabelNode);
    }

    /**
     * No standard sizes at this level.
     */
    public float[] getSortedStandardBaseSegmentSizeArray() {
        return new float[0];
    }

    public float getDesiredBaseSegmentLength() {
        return 0;
    }

    /**
     * Each segment applies its own hardcoding and modularity rules.
     */
    public void handleHardcodingAndModularity() {
        for (Segment segment : getSegments()) {
            segment.handleHardcodingAndModularity();
        }
    }

    /**
     * After the base remainder handling, the remainder is assigned to the start or end according
     * to which intersection changed last.
     */
    public void handleRemainder() {
        super.handleRemainder();
        setStartOrEndRemainderBasedOnLastChangedIntersection();
    }

    /**
     * The elevation node is detached only if one exists, after the base removal.
     */
    public void cutFromTree2D() {
        super.cutFromTree2D();

        if (elevationNode != null)
            elevationNode.removeFromParent();
    }

    public void destroy2DAsset() {
        super.destroy2DAsset();
        elevationNode = null;
    }

    protected float getIceDimensionOffset() {
        return 55.0f;
    }

    /**
     * Adds one width dimension from the origin to (width, 0, 0), labelled at the midpoint with the
     * plan's first dimension line offset; width 60 puts the label at (30, offset, 0). It then
     * recurses into every AutoDimensionable child.
     */
    public void populateDimensionForPlanDetail(PlanDetailEntity plan, IceDimensionUpdater caller) {
        caller.addDimension(this, this, new Point3f(), new Point3f(getWidth(), 0, 0), new Point3f(getWidth() / 2.0f, plan.getFirstDimensionLineOffset(), 0), getWidth()).calculateDimensionShapes();

        for (Iterator i = getChildren(); i.hasNext(); ) {
            EntityObject entity = (EntityObject) i.next();
            if (entity instanceof AutoDimensionable) {
                ((AutoDimensionable) entity).populateDimensionForPlanDetail(plan, caller);
            }
        }
    }

    /**
     * The height dimension is added before the dimensions from the base class.
     */
    public void populateDimensionForElevation(TransformableEntity elevation, IceDimensionUpdater caller, int side, BitSet selectedEntities, float offsetX, float offsetY) {
        populateHeightDimensionForElevation(caller);
        super.populateDimensionForElevation(elevation, caller, side, selectedEntities, offsetX, offsetY);
    }

    protected IceDimension populateHeightDimensionForElevation(IceDimensionUpdater caller) {
        // hashCode() and getHeight() add numerically as int plus float before the string
        // conversion, so a hash of 1000 and a height of 42 give the key "1042.0". The dimension
        // runs along x for the height's length and is labelled at (height / 2, 10, 0).
        IceDimension dimension = caller.addDimension(hashCode() + getHeight() + "", this, new Point3f(), new Point3f(getHeight(), 0, 0), new Point3f(getHeight() / 2.0f, 10, 0), getHeight());
        dimension.calculateDimensionShapes();
        return dimension;
    }

    /**
     * X of this line's origin in the parent ILine's space; 0 without a parent.
     */
    public float getOffsetX() {
        EntityObject parent = (EntityObject) this.getMyParentILine();
        if (parent != null)
            return MathUtilities.convertSpaces(new Point3f(), this, parent).x;
        else
            return 0;
    }

    /**
     * Returns the z component, the vertical offset in the parent's space; 0 without a parent.
     */
    public float getOffsetY() {
        EntityObject parent = (EntityObject) this.getMyParentILine();
        if (parent != null)
            return MathUtilities.convertSpaces(new Point3f(), this, parent).z;
        else
            return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
	protected Vector<Float> getSticksForSubILineSolve() {

        // Worksurface sticks are tried only when every segment wants to be on module. Side A is
        // used when none of its worksurface segments wants to be on module and it yields sticks;
        // side B is then checked the same way. Any other case falls back to the base class.
        if (allSegmentsWantToBeOnModule(this)) {
            ILineInterface parent = getMyParentILine();
            if (parent != null) {
                // Determine if the WallSide wants on module
                boolean wantOnModule = true;
                // Side A
                Iterator<? extends WorksurfaceSegment> segments = parent.getWorksurfaceSegments(ILineSide.A).iterator();
                while (segments.hasNext()) {
                    WorksurfaceSegment segment = segments.next();
                    if (segment.wantsToBeOnModule()) {
                        wantOnModule = false;
                        break;
                    }
                }

                if (wantOnModule) {
                    // Try to get sticks from side A
                    Vector sticks = parent.getSticksFromWorksurfaces(this, ILineSide.A);
                    if (sticks != null) {
                        return sticks;
                    }
                }

                // Determine if the WallSide wants on module
                wantOnModule = true;

                // Side B
                segments = parent.getWorksurfaceSegments(ILineSide.B).iterator();
                while (segments.hasNext()) {
                    WorksurfaceSegment segment = segments.next();
                    if (segment.wantsToBeOnModule()) {
                        wantOnModule = false;
                        break;
                    }
                }

                if (wantOnModule) {
                    // Try to get sticks from side B
                    Vector sticks = parent.getSticksFromWorksurfaces(this, ILineSide.B);
                    if (sticks != null) {
                        return sticks;
                    }
                }
            }
        }

        return super.getSticksForSubILineSolve();
    }

    /**
     * Returns false at the first segment that does not want to be on module; a line with no
     * segments returns true.
     */
    protected static boolean allSegmentsWantToBeOnModule(SubILineBaseInterface line) {
        boolean rVal = true;
        Iterator<? extends SegmentBase> iter = line.getSegments().iterator();
        while (iter.hasNext()) {
            SegmentBase segment = iter.next();
            if (!segment.wantsToBeOnModule()) {
                return false;
            }
        }
        return rVal;
    }

    /**
     * Mirror of allSegmentsWantToBeOnModule; a line with no segments also returns true, so such a
     * line passes both checks.
     */
    public static boolean allSegmentsDontWantToBeOnModule(SubILineBaseInterface line) {
        boolean rVal = true;
        Iterator<? extends SegmentBase> iter = line.getSegments().iterator();
        while (iter.hasNext()) {
            SegmentBase segment = iter.next();
            if (segment.wantsToBeOnModule()) {
                return false;
            }
        }
        return rVal;
    }

    @SuppressWarnings("unchecked")
    @Override
	public Collection<TransformableEntity> getItemsToSelect() {
        // A new empty vector on every call, so nothing extra is selected with this line.
        return new Vector<>();
    }

    @Override
    public ILineSide getSide() {
        return ILineSide.Middle;
    }

    /**
     * The score is 0 when both ends match exactly and grows with the end distances relative to the
     * range length, weighted further by the old pullbacks. Range 0 to 100 against a line at 10
     * with length 80 gives 0.2 + 0.1 * startPullBack + 0.1 * endPullBack. When startX equals endX
     * the float divisions by zero give infinity or NaN.
     */
    public float matchScore(float startX, float endX) {
        float scoreBase = endX - startX;
        float diffStart = Math.abs(startX - getBasePoint3f().x), diffEnd = Math.abs(endX - (getBasePoint3f().x + getLength()));

        return (diffStart + diffEnd) / scoreBase + (diffStart / scoreBase) * oldStartPullBack.getValue() + (diffEnd / scoreBase) * oldEndPullBack.getValue();
    }

    public BasicSegment getNeighbourSegment(int segmentIndex, int neighbourIndex) {
        // A step of 0 would never move, so it returns null at once.
        if (neighbourIndex == 0)
            return null;

        int iChildCount = getChildCount();
        // Walks child indices from segmentIndex in steps of neighbourIndex and skips
        // non-BasicSegment children. From index 2 with -1 it checks 1 and then 0. Steps larger
        // than 1 jump over children.
        for (int i = segmentIndex + neighbourIndex; (i >= 0) && (i < iChildCount); i += neighbourIndex) {
            EntityObject next = getChildEntityAt(i);
            if ((next != null) && (next instanceof BasicSegment))
                return (BasicSegment) next;
        }

        return null;
    }

    @SneakyThrows
    public SegmentBase cloneSomeOtherSegmentMakeNewIfYouCant(Float lookBackDelta) {
    	// clone the last segment that starts before lookBackDelta, falling back to the first segment of this subiline,
    	// then to the panel segments of the parent iline, and finally to a brand new segment
    	
    	Segment segment = null;
    
    	Vector<Segment> segmentClones = new Vector<>();
        
    	List<Segment> children = getChildrenByClass(Segment.class, false, true);
    	if(lookBackDelta != null && children.size() > 0)
		{
			// The scan stops at the first segment at or beyond lookBackDelta (within 0.001) and
			// keeps the one before it in list order. Base x values 0, 48, 96 give 48 for a delta
			// of 60, 0 for a delta of 48, and, with no earlier segment, the first child for a
			// delta of 0.
			for (Segment nextSegment : children)
		    {
				if(MathUtilities.isSameFloat(nextSegment.getBasePoint3f().x, lookBackDelta, 0.001f) || nextSegment.getBasePoint3f().x > lookBackDelta)
					break;
				
				segment = nextSegment;
		    }
			
			if(segment == null)
				segment = children.get(0);
		}
    	else if(lookBackDelta == null && children.size() > 0)
		{
    		segment = children.get(0);
    	}
		else
		{
			// Reached only when this line has no Segment children. A missing parent ILine means a
			// fresh segment.
			ILineInterface wallSide = getMyParentILine();
			if(wallSide == null)
				return createNewSegmentForSubILineSolve();
			
			Vector<Segment> panels = wallSide.getPanelSegments();
			if(lookBackDelta != null && panels.size() > 0)
			{
				// Same look-back rule as above, applied to the parent's panel segments.
				for (Segment nextSegment : panels)
			    {
					if(MathUtilities.isSameFloat(nextSegment.getBasePoint3f().x, lookBackDelta, 0.001f) || nextSegment.getBasePoint3f().x > lookBackDelta)
						break;
					
					segment = nextSegment;
			    }
				
                if (segment == null)
                    segment = panels.get(0);
			}
			else if(lookBackDelta == null && panels.size() > 0)
			{
				segment = panels.get(0);
			}
			else
				return createNewSegmentForSubILineSolve();
		}
    	 
    	// return a clone of the chosen segment
    	return (SegmentBase) segment.clone();
    }

    /**
     * Default false, so handle3DSelect skips the base bounding cube.
     */
    protected boolean showBoundingCubeIn3D() {
        return false;
    }

    @Override
    public void handle3DSelect(boolean selectState) {
        if (showBoundingCubeIn3D()) {
            super.handle3DSelect(selectState);
        }
    }

    @Override
    public boolean isUserDeletable() {
        return false;
    }

    /**
     * The line itself cannot be deleted (see isUserDeletable), so a user delete instead switches
     * panels off on the parent ILine and marks it modified for the next solve.
     */
    @Override
    public void deletedByUser() {
        ILineInterface iLine = getMyParentILine();
        if (iLine != null && iLine.hasPanels()) {
            iLine.setPanels(false);
            iLine.setModified(true);
        }
    }

    public boolean isPrintable() {
        return false;
    }

    public void setPanelRunSolveId(double panelRunSolveId) {
        this.panelRunSolveId = panelRunSolveId;
    }

    public double getPanelRunSolveId() {
        return panelRunSolveId;
    }

    /**
     * The largest segment getHeight(), or 0 with no segments. Unlike calculateZDimension, it uses
     * getHeight() and has no 1.0 floor.
     */
    public float getTallestSegmentHeight() {
        float tallest = 0.0f;

        float height = 0.0f;

        for (Iterator i = getClonedChildren(); i.hasNext(); ) {
            Object child = i.next();

            if (child instanceof Segment) {
                Segment segment = (Segment) child;

                height = segment.getHeight();

                if (height > tallest)
                    tallest = height;
            }
        }

        return tallest;
    }

    public boolean isValidForPanelRunConfig() {
        return validForPanelRunConfig;
    }

    public void setValidForPanelRunConfig(boolean validForPanelRunConfig) {
        this.validForPanelRunConfig = validForPanelRunConfig;
    }

    /**
     * Two extra warning checks are registered after the base warnings.
     */
    @SuppressWarnings("unchecked")
    public void handleWarnings() {
        super.handleWarnings();
        WarningReason0186.addRequiredWarning(this);
        WarningReason0237.addRequiredWarning(this);
    }

    @Override
    public boolean isValidPanelStylePastable() {
        return true;
    }

    /**
     * A null style is ignored; segments that are not PanelStylePastable are skipped.
     */
    @Override
    public void pastePanelStyle(PanelStyleInterface style) {
        if (style != null) {
            for (Segment segment : this.getSegments()) {
                if (segment instanceof PanelStylePastable) {
                    ((PanelStylePastable) segment).pastePanelStyle(style);
                }
            }
        }
    }

    /**
     * Worksurface sub-lines on sides A and B that share this line's start intersection (same
     * object, compared with ==) are shifted by the same distance before this line's own children.
     */
    @Override
    public void shiftChildrenLeft(float distance, float depth) {
        ILineInterface parent = getMyParentILine();
        if (parent != null) {
            // Shift the worksurface subILines that share this start intersection along with this one
            GeneralIntersectionInterface interection = getStartIntersection();
            if (interection != null) {
                Iterator<? extends SubILineBaseInterface> iter = parent.getWorksurfaceSubILines(ILineSide.A).iterator();
                while (iter.hasNext()) {
                    SubILineBaseInterface line = iter.next();
                    if (line.getStartIntersection() == interection) {
                        line.shiftChildrenLeft(distance, depth);
                    }
                }

                iter = parent.getWorksurfaceSubILines(ILineSide.B).iterator();
                while (iter.hasNext()) {
                    SubILineBaseInterface line = iter.next();
                    if (line.getStartIntersection() == interection) {
                        line.shiftChildrenLeft(distance, depth);
                    }
                }
            }
        }

        super.shiftChildrenLeft(distance, depth);
    }

    public boolean usingTallestSegmentToCreateConnectionHW() {
        return false;
    }

    public boolean frameToFrameConnectionHWStackConfigurationNeedSameAsSegment() {
        return false;
    }

    /**
     * No frame-to-frame hardware size list at this level, and at most one connection stacked.
     */
    public float[][] getFrameToFrameConnectionHWSizeList() {
        return null;
    }

    public int getMaxNumberOfStackFrameToFrameConnectionHW() {
        return 1;
    }

    public boolean drawElevationFloorLine() {
        return true;
    }

    /**
     * Four zero parameters by default.
     */
    public float[] getPanelRunParameters() {
        return new float[] {0, 0, 0, 0};
    }

    /**
     * Returns null when the attribute is missing. A multi-value attribute is split into names and
     * each is looked up as an option, keeping their order; a single value gives a one-element
     * vector.
     */
    public Vector<OptionObject> getValidStartIntersections() {
        String value = getAttributeValueAsString("ValidStartIntersections");
        if (value != null) {
            Vector<OptionObject> options = new Vector<>();
            if (OptionAttributeProxy.isMultiValueAttribute(value)) {
                String[] opValues = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value).toArray(new String[0]);
                for (int j = 0; j < opValues.length; j++) {
                    OptionObject option = Solution.optionObjectByName(opValues[j]);
                    options.add(option);
                }
            }
            else {
                OptionObject option = Solution.optionObjectByName(value);
                options.add(option);
            }
            return options;
        }
        return null;
    }

    /**
     * Without the attribute, or without a start intersection or first segment, nothing changes.
     * The first segment ends up unflipped when the intersection's option is in the valid list and
     * flipped when it is not; flip() is called only when the state differs.
     */
    public void autoFlipToMatchValidStartIntersection() {
        // Check to see if the current start intersection matches the required option, if not then flip...
        Vector<OptionObject> validOptions = getValidStartIntersections();
        if (validOptions != null) {
            GeneralIntersectionInterface interection = getStartIntersection();
            Segment firstSeg = getFirstSegment();
            if (interection != null && firstSeg != null) {
                boolean validIntersection = validOptions.contains(interection.getCurrentOption());
                if (validIntersection && firstSeg.isFlipped())
                    firstSeg.flip();
                else if (!validIntersection && !firstSeg.isFlipped())
                    firstSeg.flip();
            }
        }
    }

    public boolean drawSticks() {
        return false;
    }

    /**
     * Start intersection first, then end, skipping any that are null, so the result has zero to
     * two entries.
     */
    public Vector<GeneralIntersectionInterface> getIntersections() {
        Vector<GeneralIntersectionInterface> iList = new Vector<>();
        GeneralIntersectionInterface iStart = getStartIntersection();
        if (iStart != null)
            iList.add(iStart);
        GeneralIntersectionInterface iEnd = getEndIntersection();
        if (iEnd != null)
            iList.add(iEnd);

        return iList;
    }

    @Override
    public float getElevationMarkerPullback(int index) {
        // The same 5.0 pullback for every marker index.
        float rVal = 5.0f;
        return rVal;
    }

    /**
     * Each standard size gets the parent BasicILine's offset for that size, written back into the
     * array from getSortedStandardSegmentSizeArray. Sizes {24, 48} with an offset of 0.5 become
     * {24.5, 48.5}; without a parent BasicILine the sizes are unchanged.
     */
    public float[] getSortedStandardSegmentSizeArrayWithModuleOffset() {
        float[] array = getSortedStandardSegmentSizeArray();
        BasicILine bl = getParent(BasicILine.class);
        if (bl != null) {
            for (int i = 0; i < array.length; i++) {
                array[i] = array[i] + bl.getModuleOffset(array[i]);
            }
        }
        return array;
    }

    /**
     * The cluster argument is not used; the base point is converted to world space.
     */
    public Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity cluster) {
        return convertPointToWorldSpace(getBasePoint3f());
    }

    /**
     * The end is the base point moved by the line length along its rotation, then converted to
     * world space.
     */
    public Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity cluster) {
        return convertPointToWorldSpace(MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f()));
    }

    /**
     * True only when every segment's length is hardcoded; a line with no segments counts as fixed.
     */
    public boolean isAllSegmentsFixed() {
        for (Iterator<Segment> iter = getSegments().iterator(); iter.hasNext();) {
            Segment child = iter.next();
            if (!child.isLengthHardcoded())
                return false;
        }

        return true;
    }

    /**
     * Dragging redirects selection to the parent ILine and deselects this line; without a parent
     * nothing changes.
     */
    @Override
    public void handle2DDragStart() {
        // Select the parent ILine instead of the subline
        if (getMyParentILine() != null) {
            getMyParentILine().setSelected(true);
            setSelected(false);
        }
    }

    /**
     * Rotation is always refused at this level.
     */
    @Override
	public boolean canBeRotated() {
        return false;
    }
}
