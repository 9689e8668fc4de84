/*
 * Models the worksurface run on one side of a parent ILine. It holds WorksurfaceSegment children,
 * and its base point is pushed off the ILine start by half the panel depth toward its side. Bucket
 * grouping and sorted sub-lines come from the parent's worksurface solver for the same side. New
 * segments for solving go through getNewSegmentForSubILineSolve, which can normalize wave depth
 * and always resets support type. Start and end worksurfaces are added as hard-coded-length
 * segments just outside or at the line's ends. Most lookups fall back to null, zero or the
 * superclass when there is no parent ILine or solver.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import lombok.SneakyThrows;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningReason0236;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWorksurfaceSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubILinePainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BucketGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SubILineBucketManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.WorksurfaceSubILineBucketManager;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixController;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

public class BasicWorksurfaceSubILine
extends BasicSubIlineBase
implements SubILineWorksurfaceInterface {

    /**
     * Side defaults to A. The side chosen here sets the sign of the y offsets in
     * calculateGeometricCenter and calculateLocalSpace, and it picks which solver and auto-fix
     * controller are used.
     */
    public BasicWorksurfaceSubILine(String key, TypeObject currentType, OptionObject currentOption) {
        super(key, currentType, currentOption);
        iLineSide = ILineSide.A;

        painter = new BasicSubILinePainter(this, Color.GREEN, Color.RED);
    }

    public BasicWorksurfaceSubILine buildClone(BasicWorksurfaceSubILine clone) {
        super.buildClone(clone);
        return clone;
    }

    public BasicWorksurfaceSubILine buildClone2(BasicWorksurfaceSubILine clone) {
        super.buildClone2(clone);
        return clone;
    }

    /**
     * Copies into a fresh instance with the same id, type and option, using buildClone rather than
     * buildClone2.
     */
    public Object clone() {
        return buildClone(new BasicWorksurfaceSubILine(getId(), currentType, currentOption));
    }

    public EntityObject buildFrameClone(BasicWorksurfaceSubILine clone, EntityObject parent) {
        super.buildFrameClone(clone, parent);
        return clone;
    }

    @Override
    protected void calculateGeometricCenter() {
        super.calculateGeometricCenter();
        // Side A centers at negative half depth and side B at positive half depth. For example, a
        // Y dimension of 24 gives a center y of -12 on side A and +12 on side B.
        float yValue = (getSide() == ILineSide.A) ? -0.5f : 0.5f;
        Point3f geometricCenter = new Point3f(getXDimension() * 0.5f, getYDimension() * yValue, getZDimension() * 0.5f);
        setGeometricCenterPointLocal(geometricCenter);
    }

    /**
     * Keeps only direct children that are WorksurfaceSegment, in child iteration order. It returns
     * an empty vector, never null, when there are none.
     */
    public Vector<WorksurfaceSegment> getSegments() {
        Vector<WorksurfaceSegment> result = new Vector<WorksurfaceSegment>();
        Iterator<? extends EntityObject> iter = getChildren();
        while(iter.hasNext()) {
            EntityObject child = iter.next();
            if (child instanceof WorksurfaceSegment) {
                result.add((WorksurfaceSegment)child);
            }
        }
        return result;
    }

    @Override
    public BucketGroup getBucketGroup() {
        // Yields null when there is no parent ILine or it has no worksurface solver for this side;
        // getBucketManager depends on that null.
        ILineInterface iLine = getMyParentILine();
        if (iLine != null) {
            BasicILineWorksurfaceSolver solver = iLine.getWorksurfaceSolver(getSide());
            if (solver != null) {
                return solver.getBucketGroup();
            }
        }
        return null;
    }

    @Override
    public Iterator<? extends SubILineBaseInterface> getSortedSubILines() {
        // Same lookup path as getBucketGroup, so callers must handle a null iterator.
        ILineInterface iLine = getMyParentILine();
        if (iLine != null) {
            BasicILineWorksurfaceSolver solver = iLine.getWorksurfaceSolver(getSide());
            if (solver != null) {
                return solver.getSortedSubILines();
            }
        }
        return null;
    }

    public float getMinimumRemainderLength() {
        return 4f;
    }

    public String getStyleNameAttributeName() {
        return null;
    }

    protected Class<? extends SegmentBase> getSegmentChildInterface() {
        return WorksurfaceSegment.class;
    }

    @Override
    public String toString() {
        return "Worksurface subILine. Side: " + getSide() + " " + super.toString();
    }

    public SegmentBase getNewSegmentForSubILineSolve() {
        return getNewSegmentForSubILineSolve(null);
    }

    /**
     * A null segmentPos skips wave depth normalization entirely; only the support type reset below
     * still runs.
     */
    public SegmentBase getNewSegmentForSubILineSolve(Float segmentPos) {
        WorksurfaceInterface ws = null;
        SegmentBase result = super.getNewSegmentForSubILineSolve(segmentPos);
        if (result != null && result instanceof WorksurfaceSegment) {
            WorksurfaceSegment wsSegment = (WorksurfaceSegment)result;
            if (segmentPos != null) {
                //check to see if we're the first or last segment and we need to have our worksurface depth normalized
                //for wave worksurfaces.
                WorksurfaceInterface workSurface = wsSegment.getMyWorksurface();
                if (workSurface != null && workSurface instanceof BasicWorksurface && workSurface.isWave()) {
                    // With no WorksurfaceSegment child yet, the new segment counts as first. List
                    // order decides which segment counts as first.
                    List<WorksurfaceSegment> segments = getChildrenByClass(WorksurfaceSegment.class, false, true);
                    WorksurfaceSegment firstSegment = segments.isEmpty() ? wsSegment : segments.get(0);
                    // Exact float comparison of x. A new segment at the same x as the first
                    // segment normalizes DepthA; any other position normalizes DepthB. For
                    // example, a first segment at x 0 and a new one at 0 gives DepthA, while a new
                    // one at 48 gives DepthB.
                    if (wsSegment.getBasePoint3f().x == firstSegment.getBasePoint3f().x) {
                        ((BasicWorksurface)workSurface).normalizeDepth("Worksurface_DepthA", getSide());
                    } else {
                        ((BasicWorksurface)workSurface).normalizeDepth("Worksurface_DepthB", getSide());
                    }
                    // Marks the worksurface modified even when normalizeDepth changed nothing.
                    workSurface.setModified(true);
                }
            }
        }

        // Runs for any worksurface segment, whether or not a position was given.
        if (result instanceof WorksurfaceSegment) {
            ((WorksurfaceSegment)result).resetSupportType();
        }
        return result;
    }

    @Override
    public SegmentBase createNewSegmentForSubILineSolve() {
        SegmentBase newSegment = super.createNewSegmentForSubILineSolve();
        if (newSegment != null && newSegment instanceof WorksurfaceSegment) {
            WorksurfaceSegment workSegment = (WorksurfaceSegment)newSegment;
            // A freshly created segment without a worksurface gets one from getNewWorksurface,
            // attached beneath it in the tree. If that returns null, the segment stays without a
            // worksurface, and hasRealWorksurface and shouldDraw2D see it that way.
            if (workSegment.getMyWorksurface() == null) {
                WorksurfaceInterface workSurface = workSegment.getNewWorksurface();
                if (workSurface != null) {
                    newSegment.addToTree((EntityObject)workSurface);
                } 
            }
        }
        return newSegment;
    }

    @Override
    public void calculateLocalSpace() {
        super.calculateLocalSpace();
        Point3f st = getStartPoint();
        if (st != null) {
            float yVal = (getSide() == ILineSide.A) ? -1f : 1f;
            // Offsets y by half the parent's panel depth, negative on side A. For example, a start
            // y of 0 and a depth of 3 give y -1.5 on side A and +1.5 on side B. With no parent
            // ILine the depth is 0, so there is no offset.
            setBasePoint(new Point3f(st.x, st.y + getPanelDepthForWorksurfaces()/2f * yVal, st.z));
        }
    }

    private float getPanelDepthForWorksurfaces() {
        ILineInterface iline = getMyParentILine();
        if (iline != null) {
            return iline.getPanelDepthForWorksurfaces();
        }
        return 0f;
    }

    @Override
    protected void calculateDimensions() {
        super.calculateDimensions();
    }

    @Override
    public void addToSolution(Solution sln) {
        //save our world-space location before adding
        Point3f basePoint3fWorldSpace = getBasePointWorldSpace();
        super.addToSolution(sln);
        //update basePoint
        setBasePoint(basePoint3fWorldSpace);
        //get all our locations updated
        calculate();
    }

    @Override
    public void addToCutSolution(Vector entities, Vector cutEntities, Solution sln, boolean isOnSupportLayer) {
        // Only strips this line's direct children from entities. Nothing is added to cutEntities,
        // and the line itself is left in the list.
        Iterator<? extends EntityObject> iter = getChildren();
        while (iter.hasNext()) {
            EntityObject eo = iter.next();
            if (entities.contains(eo))
                entities.remove(eo);
        }
    }

    @Override
    public void solve() {
        super.solve();
    }

    public Collection<SupportEntityInterface> getNonPedSupports() {
        // Concatenates each segment's getNonPedSupports results; duplicates across segments are
        // not removed.
        Collection<SupportEntityInterface> results = new Vector<SupportEntityInterface>();

        for (WorksurfaceSegment wsInterface : getSegments()) {
            results.addAll(wsInterface.getNonPedSupports());
        }
        return results; 
    }

    @Override
    public boolean isAllowSpacesBetweenSegments() {
        return true;
    }

    public WorksurfaceSegment findSegment(Point3f point3f) {
        return (WorksurfaceSegment)super.findSegment(point3f);
    }

    @Override
    protected Vector<Float> getSticksForSubILineSolve() {
        //we're finding our stick sizes from our panels
        ILineInterface parent = getMyParentILine();
        // Stick sizes taken from the parent's panels win. The superclass sticks are used only when
        // there is no parent or the parent returns null.
        if (parent != null) {
            Vector<Float> sticksFromPanels = parent.getSticksFromPanels(this);
            if (sticksFromPanels != null) {
                return sticksFromPanels;
            }
        }

        return super.getSticksForSubILineSolve();
    }

    public WorksurfaceSegment getSegmentAtStartPoint() {
        // Looks up the segment covering the local origin, which is the start of this line.
        return findSegment(new Point3f(0f, 0f, 0f));
    }

    public WorksurfaceSegment getSegmentAtEndPoint() {
        for (WorksurfaceSegment segment : getSegments()) {
            // Finds the first segment whose end (base x plus length) matches the line length
            // within 0.001. For example, on a line of length 72, a segment at 48 with length 24
            // matches. Returns null when none match.
            if (MathUtilities.isSameFloat(segment.getBasePoint3f().x + segment.getLength(), getLength(), 0.001f)) {
                return segment;
            }
        }
        return null;
    }

    @Override
    public SubILineBucketManager getBucketManager() {
        // Builds a new manager on every call; returns null when no bucket group is available.
        BucketGroup group = getBucketGroup();
        if (group != null) { 
            return new WorksurfaceSubILineBucketManager(this, group);
        }
        return null;
    }

    public float[] getSortedStandardBaseSegmentSizeArray() {
        // No standard base sizes for worksurface lines; the sorted size list comes from
        // getSortedStandardSegmentSizeArray instead.
        return new float[0];
    }

    public float getDesiredBaseSegmentLength() {
        return 0f;
    }

    @Override
    public void handleRemainder() {
        super.handleRemainder();

        // Start or end remainder placement is decided after the superclass has handled the
        // remainder, based on the last changed intersection.
        setStartOrEndRemainderBasedOnLastChangedIntersection();
    }

    @Override
    public void handleHardcodingAndModularity() {
        // Delegates to each segment and does not call the superclass.
        for (WorksurfaceSegment segment : getSegments()) {
            segment.handleHardcodingAndModularity();
        }
    }

    public boolean isPanelMounted() {
        // A line counts as panel mounted only when a parent ILine exists and it reports panels.
        ILineInterface iline = getMyParentILine();
        if (iline != null) {
            return iline.hasPanels();
        }
        return false;
    }

    //panel mounted worksurfaces have no minimum segment size.
    @Override
    public float getMinimumSegmentSizeForSubILineSolve() {
        if (!isPanelMounted()) {
            return super.getMinimumSegmentSizeForSubILineSolve();
        }
        return 0f;
    }

    @Override
    public Collection<TransformableEntity> getItemsToSelect() {
        Collection<TransformableEntity> results = new Vector<TransformableEntity>();
        for (WorksurfaceSegment segment : getSegments()) {
            // The contains check skips duplicates, at linear cost per segment.
            if (segment instanceof TransformableEntity && !results.contains(segment)) {
                results.add((TransformableEntity)segment);
            }
        }
        return results;
    }    

    public AutoFixController getAutoFixController() {
        // Side B maps to Worksurfaces_B; every other side maps to Worksurfaces_A.
        if (getSide() == ILineSide.B) {
            return AutoFixController.Worksurfaces_B;
        }
        return AutoFixController.Worksurfaces_A;
    }

    public float[] getSortedStandardSegmentSizeArray() {
        // Builds a probe segment at findPositionOfNewArea to ask its worksurface for possible
        // lengths. Because a position is passed, on a wave worksurface this can normalize depth
        // and mark it modified as a side effect.
        WorksurfaceSegment newSeg = (WorksurfaceSegment)getNewSegmentForSubILineSolve(findPositionOfNewArea());
        if (newSeg != null) {
            ILineWorksurfaceInterface ws = newSeg.getMyWorksurface();
            if (ws != null) {
                return ws.getPossibleLengths();
            }
        }
        return super.getSortedStandardSegmentSizeArray();
    }

    public float findPositionOfNewArea() {
        // Targets 2 units before the line end. If any segment strictly spans that point, it
        // returns 2 instead. For example, on a line of length 60 the target is 58; a segment at 48
        // with length 24 covers it, so 2 is returned, otherwise 58.
        float pos = getLength() - 2f;
        for(WorksurfaceSegment segment : getSegments()) {
            if (segment.getBasePoint3f().x < pos
                    && segment.getBasePoint3f().x + segment.getLength() > pos) {
                return 2f;
            }
        }
        return pos;
    }

    @SneakyThrows
    public SegmentBase cloneSomeOtherSegmentMakeNewIfYouCant(Float forPosition) {
        String name = null, value = null;
        // The preferred attribute name and value come from a BasicILine parent's two-element
        // array. Without both, selection falls back to the superclass.
        if (getParent() != null && getParent() instanceof BasicILine) {
            String[] nsra = ((BasicILine)getParent()).getPreferedWorksurfaceSegmentPropertyWhenCloneSegmentForSubIlineSolver();
            if (nsra != null && nsra.length > 1) {
                name = nsra[0];
                value = nsra[1];
            }
        }
        if (name != null && value != null) {
            SegmentBase result = null;
            List<SegmentBase> children = getChildrenByClass(SegmentBase.class, false, true);
            //forPosition may be null.
            float fPos = 0f;
            if (forPosition != null) {
                fPos = forPosition.floatValue();
            }
            boolean foundPreferredType = false;
            // Starts at a very large distance so the first segment always becomes the initial
            // candidate.
            float currentBestDistance = Integer.MAX_VALUE;
            for(SegmentBase segment : children) {
                float sPos = Math.abs(segment.getBasePoint3f().x - fPos);
                // Until a segment with the preferred value is seen, the nearest segment by |x -
                // position| wins. The first preferred match replaces it, and after that only
                // nearer preferred matches can. For example, at position 30, a preferred segment
                // at 0 beats a non-preferred one at 24.
                if (foundPreferredType == false && sPos < currentBestDistance) {
                    result = segment;
                    currentBestDistance = sPos;
                } 
                String testValue = segment.getAttributeValueAsString(name);
                if (testValue != null && testValue.equals(value)) {
                    sPos = Math.abs(segment.getBasePoint3f().x - fPos);
                    if (foundPreferredType == false) {
                        foundPreferredType = true;
                        result = segment;
                        currentBestDistance = sPos;
                    }
                    if (sPos < currentBestDistance) {
                        result = segment;
                        currentBestDistance = sPos;
                    }
                }
            }
            if (result != null) {
                return (SegmentBase)result.clone();
            }
            if (children.size() > 0) {
                return (SegmentBase)children.get(0).clone();
            }
            // Reached only with no segment children; a new segment is built from scratch.
            return createNewSegmentForSubILineSolve();
        }
        return super.cloneSomeOtherSegmentMakeNewIfYouCant(forPosition);
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public void addStartWorksurface(float value) {
        // Places the segment at x = -value, so it extends past the line start and ends at 0. For
        // example, a value of 24 gives a base of -24.
        SegmentBase segment = getNewSegmentForSubILineSolve(0f);
        if (segment != null) {
            addToTree((EntityObject)segment);
            segment.setBasePoint(new Point3f(-value, 0f, 0f));
            segment.hardCodeLength(value, true);
        }
    }

    @Override
    public void addEndWorksurface(float value) { 
        SegmentBase segment = getNewSegmentForSubILineSolve(0f);
        if (segment != null) {
            addToTree((EntityObject)segment);
            // Places the segment starting at the line length, so it extends past the end by value.
            segment.setBasePoint(new Point3f(getLength(), 0f, 0f));
            segment.hardCodeLength(value, true);
        }
    }

    @Override
    public void handleWarnings() {
        super.handleWarnings(); 
        // Adds this reason's required warning after the superclass warnings, on every call.
        WarningReason0236.addRequiredWarning(this);
    }

    @Override
    protected boolean doesMatchPanelThickness() {
        return true;
    }

    public Vector<String> getStickLengthValues() {
        Vector<String> result = null;
        // Returns the first segment's stick length values, or null when there are no segments.
        for(WorksurfaceSegment segment : getSegments()) {
            result = segment.getStickLengthValues();
            break;
        }
        return result;
    }

    public boolean hasRealWorksurface() {
        for (WorksurfaceSegment segment : getSegments()) {
            if (segment.getMyWorksurface() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean shouldDraw2D() {
        // When the parent always keeps the sub-line active, 2D drawing happens only if some
        // segment has a real worksurface; otherwise it always draws.
        ILineInterface pILine = getMyParentILine();
        if (pILine != null && pILine.alwaysKeepWSOrOHSubILineActive()) {
            return hasRealWorksurface();
        }
        return true;
    }

    @Override
    @SneakyThrows
    public boolean createNewWorksurface(boolean isStart, float value, String depth) {
        // Refuses with false when a non-blank segment of the same length (within 0.01) already
        // sits at the start (x 0) or at the end (x = length - value). For example, on a line of
        // length 72 with value 24, an end segment at x 48 blocks creation.
        for (WorksurfaceSegment segment : getSegments()) {
            if (MathUtilities.isSameFloat(value, segment.getLength(), 0.01f)
                    && !segment.isBlank()) { 
                if ((isStart && MathUtilities.isSameFloat(0f, segment.getBasePoint3f().x, 0.01f))
                        || (!isStart && MathUtilities.isSameFloat(getLength() - value, segment.getBasePoint3f().x, 0.01f))) {
                    return false;
                }
            }
        }
        WorksurfaceSegment earlySeg = null;
        // Clones the first segment that has a worksurface. It returns true even when no such
        // segment exists and nothing is added.
        for (WorksurfaceSegment segment : getSegments()) {
            if (segment.getMyWorksurface() != null) {
                earlySeg = (WorksurfaceSegment)segment.clone();
                break;
            }
        }
        if (earlySeg != null) {
            addToTree((EntityObject)earlySeg);
            earlySeg.hardCodeLength(value, false);
            earlySeg.setModified(true);
            ILineWorksurfaceInterface ws = earlySeg.getMyWorksurface();
            if (ws != null) {
                // The requested depth is applied to both DepthA and DepthB, so the new worksurface
                // has a uniform depth.
                ws.applyChangesForAttribute("Worksurface_DepthA", depth);
                ws.applyChangesForAttribute("Worksurface_DepthB", depth);
                ws.setModified(true);
            }
            if (isStart) {
                earlySeg.setBasePoint(new Point3f());
            } else {
                // An end worksurface starts at length minus value; for example, length 72 and
                // value 24 give 48.
                earlySeg.setBasePoint(new Point3f(getLength() - value, 0f, 0f));
            }
            setModified(true);
        }
        return true;
    }
}
