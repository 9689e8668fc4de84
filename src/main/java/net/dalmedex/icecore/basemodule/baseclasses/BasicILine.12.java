package net.dalmedex.icecore.basemodule.baseclasses;

import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import com.dalmedex.icebox.icecore.aspects.BaseILineDrawableAspect;
import com.dalmedex.icebox.icecore.aspects.ILineDrawableAspect;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterUtilities;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IntersectionUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.finalclasses.SnapSetHandler;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.electrical.PowerIntentHostable;

public class BasicILine extends AbstractILine
        implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {

    /**
     * This method gets centerline panel sticks which are displayed and solved
     * for panels of the ILine
     *
     * @param base
     * @param epsilon
     * @return
     */
    protected Vector<Float> getCenterlinePanelSticks(BasicSubIlineBase base, float epsilon) {

        if (hasPanels()) {
            Vector<Float> panelLocations = new Vector<Float>();
            // --- segment transitions
            for (Segment segment : getSegments()) {
                // Converts the segment's origin into the sub-iLine's space, so x is the distance
                // along that sub-iLine where the segment begins.
                Point3f point = MathUtilities.convertSpaces(new Point3f(), (EntityObject) segment, base);
                // Only points strictly inside the sub-iLine count; a segment edge lying exactly at
                // 0 or at the full length adds no stick.
                if (point.x > 0 && point.x < base.getLength()) {
                    // Nudged inward by epsilon so the stick falls on the segment side of the
                    // transition. With length 100, a segment at x=40 of length 30 and epsilon 0.1,
                    // this adds 40.1 and the end adds 69.9.
                    panelLocations.add(point.x + epsilon);
                }
                float length = point.x + segment.getLength();
                if (length > 0 && length < base.getLength()) {
                    panelLocations.add(length - epsilon);
                }
            }
            // --- end segment   
            panelLocations.add(base.getLength());

            return panelLocations;
        }

        // Null, not an empty vector, when the iLine has no panels.
        return null;
    }

    public String getAlternativeILineType() {
        try {
            return getAttributeValueAsString("alternativeILineType");

        } catch (Exception e) {
            // Any exception is logged, and the method then returns null.
            System.out.println("Automatically Generated Exception Log(" + "BasicILine.java" + "," + "8931" + ")" + "[" + e.getClass() + "]" + ": " + e.getMessage());
        }

        return null;
    }

    public boolean alternativeILineTypeIsAllowed() {
        return false;
    }

    /* Power can be accepted when any sub-iLine is not a worksurface sub-iLine */
    public boolean canAcceptPowerIntent(BasicPowerIntent intent) {
        // A single non-worksurface sub-iLine is enough. No sub-iLines at all gives false.
        boolean canAccept = false;
        Vector<BasicSubIlineBase> subiLines = getChildrenByClass(BasicSubIlineBase.class, false, true);
        Iterator<BasicSubIlineBase> subIlinesIter = subiLines.iterator();
        while (subIlinesIter.hasNext()) {
            BasicSubIlineBase subIline = subIlinesIter.next();
            if (!(subIline instanceof BasicWorksurfaceSubILine)) {
                canAccept = true;
                break;
            }
        }
        return canAccept;
    }

    public void addOnTheFlyAttribute() {
        super.addOnTheFlyAttribute();
        addOnTheFlyStickLengthAttribute();
    }

    protected void addOnTheFlyStickLengthAttribute() {
        // refill the world option proxy with the stick lengths of this iLine's sub-iLines
        OptionAttributeProxy proxy = null;
        // Without the world proxy the attribute is not created at all.
        proxy = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get((Object) "OnTheFly_WorksurfaceOverheadStickLength");
        if (proxy != null) {
            // Cleared before refilling, so choices from a previously handled iLine do not linger.
            proxy.getPossibleValues().clear();
        } else {
            return;
        }
        // Choices come only from the first worksurface sub-iLine, or else from the first overhead
        // one. Null leaves the proxy empty.
        Vector<String> possibleValues = getStickLengthValues();

        if (possibleValues != null) {
            for (String value : possibleValues) {
                proxy.addPossibleValue(value);
            }
        }
        // The initial value is taken from the sub-iLines, not from the proxy's choices.
        createNewAttribute("OnTheFly_WorksurfaceOverheadStickLength", getCurrentStickLength(), false, false);
    }

    /**
     * The first non-null worksurface length wins, then the first overhead length, and "48" only
     * when neither has one.
     */
    private String getCurrentStickLength() {
        Vector<SubILineWorksurfaceInterface> worksurfs = getWorksurfaceSubILines();
        Iterator<SubILineWorksurfaceInterface> worksurfsIter = worksurfs.iterator();
        while (worksurfsIter.hasNext()) {
            SubILineWorksurfaceInterface worksurf = worksurfsIter.next();
            String stickLength = worksurf.getAttributeValueAsString("Worksurface_Segment_Length");
            if (stickLength != null)
                return stickLength;    
        }
        Vector<SubILineOverheadInterface> overheads = getOverheadSubILines();
        Iterator<SubILineOverheadInterface> overheadsIter = overheads.iterator();
        while (overheadsIter.hasNext()) {
            SubILineOverheadInterface overhead = overheadsIter.next();
            String stickLength = overhead.getAttributeValueAsString("Overhead_Segment_Length");
            if (stickLength != null)
                return stickLength;
        }
        // default to 48
        return "48";
    }

    private Vector<String> getStickLengthValues() {
        Iterator<SubILineWorksurfaceInterface> worksurfaceProxiesIterator = getWorksurfaceSubILines().iterator();
        if (worksurfaceProxiesIterator.hasNext()) {
            SubILineWorksurfaceInterface worksurfProxy = worksurfaceProxiesIterator.next();
            return worksurfProxy.getStickLengthValues();
        }
        Iterator<SubILineOverheadInterface> overheadProxiesIterator = getOverheadSubILines().iterator();
        if (overheadProxiesIterator.hasNext()) {
            SubILineOverheadInterface overheadProxy = overheadProxiesIterator.next();
            return overheadProxy.getStickLengthValues();
        }
        return null; 
    }

    public void removeOnTheFlyAttribute() {
        super.removeOnTheFlyAttribute();
        removeAttribute("OnTheFly_WorksurfaceOverheadStickLength");
    }

    public void setLocalVariables(String attributeKey) {
        super.setLocalVariables(attributeKey);

        // Only the stick-length key is handled here. Its value is pushed down to every sub-iLine.
        if (attributeKey.equals("OnTheFly_WorksurfaceOverheadStickLength")) {
            Attribute attrib = getAttributeObject("OnTheFly_WorksurfaceOverheadStickLength");
            if (attrib != null) {
                setWorksurfaceOverheadStickLength(attrib.getValueAsString());
            }
        }
    }

    /**
     * Every worksurface and overhead sub-iLine that has the matching length attribute gets the
     * same value. Sub-iLines without it are skipped. Each one gets handleAttributeChange before
     * modifyAttributeValue.
     */
    public void setWorksurfaceOverheadStickLength(String stickLength) {
        Iterator<SubILineWorksurfaceInterface> worksurfaceProxiesIterator = getWorksurfaceSubILines().iterator();
        while (worksurfaceProxiesIterator.hasNext()) {
            SubILineWorksurfaceInterface worksurfProxy = worksurfaceProxiesIterator.next();
            Attribute attribute = worksurfProxy.getAttributeObject("Worksurface_Segment_Length");
            if (attribute != null) {
                worksurfProxy.handleAttributeChange(attribute.getKey(), stickLength);
                worksurfProxy.modifyAttributeValue(attribute.getKey(), stickLength);

            }

        }

        Iterator<SubILineOverheadInterface> overheadProxiesIterator = getOverheadSubILines().iterator();
        while (overheadProxiesIterator.hasNext()) {
            SubILineOverheadInterface overheadProxy = overheadProxiesIterator.next();
            Attribute attribute = overheadProxy.getAttributeObject("Overhead_Segment_Length");
            if (attribute != null) {
                overheadProxy.handleAttributeChange(attribute.getKey(), stickLength);
                overheadProxy.modifyAttributeValue(attribute.getKey(), stickLength);
            }
        }

    }

    public void getOnTheFlyAttributes(Collection<Attribute> onTheFlyAttributeCollection) {
        super.getOnTheFlyAttributes(onTheFlyAttributeCollection);
        Attribute attribute = getAttributeObject("OnTheFly_WorksurfaceOverheadStickLength");
        // Whatever the lookup returns is added, with no null check.
        onTheFlyAttributeCollection.add(attribute);
    }

    public boolean hasRealWorksurfaceAtSide(ILineSide side) {
        // True as soon as one worksurface sub-iLine on that side has a real worksurface.
        Iterator iter = getWorksurfaceSubILines(side).iterator();
        while (iter.hasNext()) {
            SubILineWorksurfaceInterface worksurface = (SubILineWorksurfaceInterface) iter.next();
            if (worksurface.hasRealWorksurface())
                return true;
        }
        return false;
    }

    public boolean hasRealOverheadAtSide(ILineSide side) {
        Iterator iter = getOverheadSubILines(side).iterator();
        while (iter.hasNext()) {
            SubILineOverheadInterface oh = (SubILineOverheadInterface) iter.next();
            if (oh.hasRealOverhead())
                return true;
        }
        return false;

    }

    public void acceptIntersectionIntent(GenericIntersectionIntent intent) {
        IntersectionFactoryInterface factory = getIntersectionFactory();
        // Splits only when a factory exists and no intersection is already at the intent's spot.
        // The intent is destroyed only in that case.
        if (factory != null && getIntersectionForIntent(factory, intent) == null) {
            Point3f point = MathUtilities.convertSpaces(new Point3f(), intent, this);
            // Start and end of the split are the same x, so the line is cut at a single point.
            split(point.x, point.x);
            intent.destroy();
        }
    }

    public boolean canAcceptIntersectionIntent(GenericIntersectionIntent intent) {

        return false;

    }

    public GeneralIntersectionInterface getIntersectionForIntent(IntersectionFactoryInterface factory,
            GenericIntersectionIntent intent) {
        Point3f point = MathUtilities.convertSpaces(new Point3f(), intent, this);
        // The intent's local y is dropped, so the lookup point sits on this line's axis before
        // moving into the factory's space.
        point = MathUtilities.convertSpaces(new Point3f(point.x, 0f, point.z), this, (EntityObject) factory); //we are using x and y really
        // z is replaced by this iLine's end-point z, whatever the intent's height was.
        point = new Point3f(point.x, point.y, getEndPoint3f().z);     // z taken from this iLine's end point
        return factory.getIntersectionAt(point, intent.getCheckTolerance());

    }

    public IntersectionFactoryInterface getIntersectionFactory() {
        GeneralIntersectionContainer container = getIntersectionContainer();
        if (container != null) {
            // Null when there is no intersection container.
            IntersectionFactoryInterface facInt = container.getIntersectionFactoryInterface(getIntersectionFactoryClassName(), getIntersectionFactoryTypeName());
            {
                return facInt;
            }
        }
        return null;
    }

    public Point3f doTwoEndsTouchXY(SnappableILine snap2, float tolerance,
            boolean fatCheckNeeded) {

        // Pairings are tried in a fixed order (start-start, start-end, end-end, end-start) and the
        // first match wins. ends[0..1] are this line's start and end intersections, ends[2..3] are
        // snap2's.
        Point3f newPoint = null;
        Point3f oldPointToJoinNewPoint = null;
        if (snap2 != null) {
            float snap1StartZ = getStartPoint3f().z;
            float snap1EndZ = getEndPoint3f().z;
            float snap2EndZ = snap2.getEndPoint3f().z;
            float snap2StartZ = snap2.getStartPoint3f().z;

            // fat intersection check
            GeneralIntersectionInterface[] ends = initializeIntersectionsForFatIntersectionCompare(snap2, fatCheckNeeded);
            // When fatCheckNeeded is false the short-circuit skips the intersection checks, so the
            // entries in ends are never read.
            if (MathUtilities.isSamePointXY(getStartPoint3f(), snap2.getStartPoint3f(), tolerance) && (!fatCheckNeeded || (areIntersectionsOneWay(ends[0], ends[2]) || checkForMatchingFatIntersection(snap2, ends[0], ends[2])))) {
                newPoint = getStartPoint3f();
                oldPointToJoinNewPoint = snap2.getStartPoint3f();
            } else if (MathUtilities.isSamePointXY(getStartPoint3f(), snap2.getEndPoint3f(), tolerance) && (!fatCheckNeeded || (areIntersectionsOneWay(ends[0], ends[3]) || checkForMatchingFatIntersection(snap2, ends[0], ends[3])))) {
                newPoint = getStartPoint3f();
                oldPointToJoinNewPoint = snap2.getEndPoint3f();
            } else if (MathUtilities.isSamePointXY(getEndPoint3f(), snap2.getEndPoint3f(), tolerance) && (!fatCheckNeeded || (areIntersectionsOneWay(ends[1], ends[3]) || checkForMatchingFatIntersection(snap2, ends[1], ends[3])))) {
                newPoint = getEndPoint3f();

                oldPointToJoinNewPoint = snap2.getEndPoint3f();
            } else if (MathUtilities.isSamePointXY(getEndPoint3f(), snap2.getStartPoint3f(), tolerance) && (!fatCheckNeeded || (areIntersectionsOneWay(ends[1], ends[2]) || checkForMatchingFatIntersection(snap2, ends[1], ends[2])))) {
                newPoint = getEndPoint3f();

                oldPointToJoinNewPoint = snap2.getStartPoint3f();
            }
            if (newPoint != null && oldPointToJoinNewPoint != null) {
                // The lower of the two touching points is returned as a copy; on equal z, snap2's
                // point is returned.
                if (newPoint.z < oldPointToJoinNewPoint.z) {
                    return new Point3f(newPoint);
                } else {
                    return new Point3f(oldPointToJoinNewPoint);
                }
            }
        }
        return null;
    }

    /**
     * Without a fat check, or when snap2 is not a BasicILine, all four entries stay null.
     */
    private GeneralIntersectionInterface[] initializeIntersectionsForFatIntersectionCompare(SnappableILine snap2, boolean fatCheckNeeded) {
        GeneralIntersectionInterface[] ends = new GeneralIntersectionInterface[4];
        if (fatCheckNeeded && snap2 instanceof BasicILine) {
            ends[0] = getStartIntersection();
            ends[1] = getEndIntersection();
            ends[2] = ((BasicILine) snap2).getStartIntersection();
            ends[3] = ((BasicILine) snap2).getEndIntersection();
        }
        return ends;
    }

    protected boolean areIntersectionsOneWay(GeneralIntersectionInterface intersection1, GeneralIntersectionInterface intersection2) {
        // True only when both intersections report type 1.
        return intersection1.getIntersectionType() == 1 && intersection2.getIntersectionType() == 1;
    }

    protected boolean checkForMatchingFatIntersection(SnappableILine snap2, GeneralIntersectionInterface intersection1, GeneralIntersectionInterface intersection2) {
        // The first intersection is tried first; the second is tried only if either arm is missing
        // from it, and then its result alone decides.
        Pair wallsFatIntersection = IntersectionUtilities.doesFatIntersectionContainILineArms(intersection1, this, (BasicILine) snap2);
        if (!(Boolean) wallsFatIntersection.first || !(Boolean) wallsFatIntersection.second) {
            wallsFatIntersection = IntersectionUtilities.doesFatIntersectionContainILineArms(intersection2, this, (BasicILine) snap2);
        }

        return ((Boolean) wallsFatIntersection.first && (Boolean) wallsFatIntersection.second);
    }

    public boolean areTwoLinesAtTheSameHeight(SnappableILine snap2, float tolerance) {
        if (snap2 != null) {
            if (MathUtilities.isSameFloat(getStartPoint3f().z, snap2.getStartPoint3f().z, tolerance) && MathUtilities.isSameFloat(getEndPoint3f().z, snap2.getEndPoint3f().z, tolerance))
                return true;
        }
        return false;
    }

    public boolean shouldJoinSnapSetWhenDifferentHeightEndsTouch() {
        return false;
    }

    public boolean isOtherLineStraightToThisOne(SnappableILine snap2,
            float tolerance) {

        // Both of snap2's ends are moved into this line's local space, where this line runs from
        // x=0 to x=getLength() along y=0.
        Point3f startPt = MathUtilities.convertSpaces(snap2.getStartPoint3f(), getSolution(), this);
        Point3f endPt = MathUtilities.convertSpaces(snap2.getEndPoint3f(), getSolution(), this);
        // Both ends near y=0 means snap2 lies on this line's axis.
        if (MathUtilities.isSameFloat(startPt.y, 0, tolerance) && MathUtilities.isSameFloat(endPt.y, 0, tolerance)) {
            ArrayList list = new ArrayList();
            list.add(startPt);
            list.add(endPt);
            list.add(new Point3f());
            list.add(new Point3f(getLength(), 0, 0));
            float lowestX = MathUtilities.getLowestXFromPoints(list);
            float totalLength = MathUtilities.getHighestXFromPoints(list) - lowestX;
            // The combined span equals the sum of the lengths only when the lines meet end to end
            // without overlapping. This length 100 and snap2 at x=100..160 give span 160 = 100+60,
            // which is true; snap2 at x=50..110 gives span 110, not 160. This check uses a fixed
            // 0.5, not the tolerance argument.
            if (MathUtilities.isSameFloat(Math.abs(totalLength), this.getLength() + snap2.getLength(), .5f)) {
                return true;
            }
        }

        return false;
    }

    public boolean createNewWorksurface(boolean actionAtStart, ILineSide illWhichSide, float bridge, String wsId) {

        // At the start the first worksurface sub-iLine on the side is used, otherwise the last
        // one. With none, the result is false.
        if (actionAtStart) {
            SubILineWorksurfaceInterface worksurface = getFirstWorksurfaceSubILine(illWhichSide);
            if (worksurface != null) {
                return worksurface.createNewWorksurface(actionAtStart, bridge, wsId);
            }
        } else {
            SubILineWorksurfaceInterface worksurface = getLastSubWorksurfaceSubILine(illWhichSide);
            if (worksurface != null) {
                return worksurface.createNewWorksurface(actionAtStart, bridge, wsId);
            }

        }
        return false;
    }

    /* BEGIN SNAPABLE */
    public boolean canCreateIntersectionWithILine(SnappableILine ili) {
        return true;
    }

    public boolean canSnapWith(Snappable s) {
        return true;
    }

    public boolean isTypeCompareForIntersection() {
        return false;
    }

    public boolean allowOtherAngleSnapping() {
        return false;
    }

    /* END SNAPPABLE */
    public float getElevationMarkerPullback(int orientation) {
        return 5;
    }

    public float getPreviewLength(float input) {
        // The module offset here is 0, so the preview equals the input unless a subclass overrides
        // getModuleOffset.
        return input + getModuleOffset(input);
    }

    public float getModuleOffset(float input) {
        return 0F;
    }

    public String getILineHeightKeyAttributeName() {
        return "";
    }

    public TransformableEntity getEntityForBucketSpaceConversion() {
        return this;
    }

    public Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity cluster) {
        return getStartPoint3f();
    }

    public Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity cluster) {
        return getEndPoint3f();
    }

    public boolean shouldDrawInClusterElevation(ElevationClusterEntity cluster) {
        return ElevationClusterUtilities.shouldEntityDrawInClusterElevation(cluster, this);
    }

    public DrawMode[] getInsertionTypes() {
        // Either condition limits insertion to drawing only.
        if (hasWorksurfaceNotRectangle() || isIlineOnlyStamp())
            return new DrawMode[]{DrawMode.DRAW};
        else
            return new DrawMode[]{DrawMode.DRAW, DrawMode.STAMP};
    }

    public void collectSnapSetHandlers(HashMap<Class<? extends SnapSetHandler>, SnapSetHandler> result) {
    }

    public boolean shouldSnap() {
        return true;
    }

    public boolean needPrintOutputLine() {
        return true;
    }

    public boolean allowIntersectionWith(ILineInterface ilineInterface) {
        boolean allowIntersection = true;
        // A line that does not intersect all types, on either side, needs a matching iLine type.
        if ((!intersectsAllIlineTypes() || !ilineInterface.intersectsAllIlineTypes()) && !isSameILineType(ilineInterface)) {
            allowIntersection = false;
        }
        return allowIntersection;
    }

    public boolean wantKeepDetailEntityOnCreation() {
        return false;
    }

    /**
     * Passes false with a zero vector, so markers are refreshed without moving anything.
     */
    public static void updateElevationEntityMarkers(Vector<ILineInterface> ilineInterfaces) {
        for (ILineInterface lineInt : ilineInterfaces) {
            if (lineInt instanceof BasicILine) {
                ((BasicILine) lineInt).updateDetailEntityChildren(false, new Point3f());
            }
        }
    }

    public void updateDetailEntityChildren(boolean translatePoint, Point3f translateVec) {
        // wantKeepDetailEntityOnCreation returns false here, so this does nothing unless a
        // subclass overrides it.
        if (wantKeepDetailEntityOnCreation()) {
            Vector<DetailEntity> detailEntities = getChildrenByClass(DetailEntity.class, false, true);
            for (DetailEntity detailEntity : detailEntities) {
                if (translatePoint) {
                    // The base point moves only when translatePoint is set.
                    detailEntity.translateBasePoint(translateVec.x, translateVec.y, translateVec.z, false);
                }
                if (detailEntity instanceof ElevationEntity) {
                    ElevationEntity elEnt = (ElevationEntity) detailEntity;
                    elEnt.updateMarkerText();
                }
            }
        }
    }

    public boolean canBeProxiedFromSnapSet() {
        return true;
    }

    public float getArchWallEndSnapOffset() {
        return 0;
    }

    public float getArchWallStartSnapOffset() {
        return 0;
    }

    public Line2D getLine2DForArchWallSnapBehaviorInfo(ILinePaintable pntable, ILine useLine) {
        return pntable.getILine().getLine();
    }

    @Override
    protected IceCadLayer getCadLayer(IceCadNodeContainer ice) {
        return ice.getLayer("ICE iLines");
    }

    @Override
    protected void createAspects() {
        super.createAspects();

        putAspect(ILineDrawableAspect.class, new BaseILineDrawableAspect() {
            
            @Override
            public DrawingSideOffset[] getDrawableOffsets() {
                // half the real panel depth on each side
                float offset = ( BasicILine.this.getRealPanelDepthForPanels() / 2 );
                DrawingSideOffset offsets = new DrawingSideOffset(offset,offset);
                return new DrawingSideOffset[] { offsets };
            }
        });
    }

    protected class BasicILineChildSolver extends ChildSolver {

        public BasicILineChildSolver(EntityObject owner) {
            super(owner);
        }

        protected void solve() {
            GeneralSnapSet gss = BasicILine.this.getGeneralSnapSet();

            // Child solving is skipped entirely while the snap set is in an auto-fix solve.
            if (gss == null || !gss.isAutoFixSolve()) {

                EntityObject child;

                Vector oldChildren = null;

                // Solve children from last to first
                Vector children = BasicILine.this.getChildrenVector();
                for (int v = children.size() - 1; v >= 0; v--) {
                    child = (EntityObject) children.get(v);
                    // Children that the iLine solver handles are left out here.
                    if (!BasicILine.this.isAnILineSolverChild(child)) {
                        // Each child's solve is timed by the start and record calls around it.
                        child.startTimerDebug();
                        child.solve();
                        child.recordTimerInfo();
                    }
                }
            }
        }
    }
}
