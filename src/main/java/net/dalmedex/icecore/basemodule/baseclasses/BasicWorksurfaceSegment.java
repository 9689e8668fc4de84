/*
 * Manages one worksurface segment inside a worksurface or overhead sub-iline: the segment is blank
 * when it has no child ILineWorksurfaceInterface and non-blank when it has one. Two width grips
 * let the user drag either edge, and their listeners feed checkLengthChange and then
 * userHardCodeLength. Intersections are found by testing whether the base point sits at the start
 * (x near 0) or the end (x plus length equals the sub-iline length), and those lookups drive
 * suppression, selection, grip filtering and length suggestions. The child solver refreshes the
 * suppressedWorksurface flag before children are processed, so isSuppressed and everything built
 * on it reflect the last non-auto-fix solve. Two static caches of width strings are shared by
 * every instance.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningReason0146;
import net.lanmerex.icelib.warnings.WarningReason0182;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripChoice;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IntersectionUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSupportContainer;
import net.dalmedex.icecore.basemodule.interfaces.CornerWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.FloatUtility;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * Segment geometry runs along local X from the base point to getXDimension; the side of the parent
 * sub-iline decides whether depth offsets and support angles point to negative or positive Y.
 */
public class BasicWorksurfaceSegment extends BasicSegmentBase implements WorksurfaceSegment, BasicAttributeGrippable,
        AllEditorOnTheFlyAttributeInterface {

    private static Logger logger = Logger.getLogger(BasicWorksurfaceSegment.class);

    /**
     * Built in setupGripPainters and repositioned in updateGrips: the left grip sits at local x 0
     * anchored at the far end, and the right grip sits at x equal to XDimension anchored at 0.
     */
    protected BasicAttributeGrip leftWidthGrip;
    protected BasicAttributeGrip rightWidthGrip;

    /**
     * Captured from each end's Worksurface_Intersection_Style in transferFieldsPreConvertProduct
     * and handed back by getWorksurfaceIntersectionIntent to the intersection that asks; null when
     * that end had no intersection.
     */
    private String startWSIntersectionIntent = null;
    private String endWSIntersectionIntent = null;

    /**
     * Cached result of worksurfaceShouldBeSuppressed, written only by validateChildWorksurface
     * during a child solve; isSuppressed returns it, so it stays stale until the next non-auto-fix
     * solve.
     */
    private boolean suppressedWorksurface = false;

    /**
     * Static cache of Worksurface_WidthA strings keyed by worksurface type id plus DepthA and
     * DepthB values; getAttributeMap appends " RG:" and the grip side while getWidthValues does
     * not, so the two never share entries. Nothing in this class removes entries.
     */
    private static HashMap<String, TreeSet<String>> possibleWidths = new HashMap<String, TreeSet<String>>();
    /**
     * Static cache of corner-filtered lengths keyed by " CT:" plus the corner worksurface type id;
     * a null filter result is stored but reads back as a miss, so it is recomputed on the next
     * call.
     */
    private static HashMap<String, TreeSet<String>> possibleCornerWidths = new HashMap<String, TreeSet<String>>();

    /**
     * Named points and rotations are registered before the grips are built, and the grips must
     * exist afterwards because setSelected, draw2D and the 3D methods use them without null
     * checks.
     */
    public BasicWorksurfaceSegment(String szId, TypeObject theType, OptionObject anOption) {
        super(szId, theType, anOption);

        setupNamedPoints();
        setupNamedRotations();
        setupGripPainters();

    }

    @Override
    public void setupGripPainters() {
        // Both grips start with the same constructor arguments; updateGrips later gives them
        // opposite anchors, locations and flip states.
        leftWidthGrip = new RelativeAttributeGrip(this, 0);
        leftWidthGrip.setCanLink(false);
        leftWidthGrip.addListener(new GripListener() {
            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String oldValue, String newValue) {
                boolean handled = true;

                // A value that does not parse as a float throws NumberFormatException out of the
                // listener, since nothing here catches it.
                float newLength = Float.parseFloat(newValue);
                // True when growing leftward by the change in length would put the left edge at
                // the sub-iline start, within 0.1. Example: base x 24, current length 36, new
                // length 60 gives 24 - (60 - 36) = 0, so the corner search runs.
                if (MathUtilities.isSameFloat(
                        getBasePoint().getX() - (newLength - BasicWorksurfaceSegment.this.getXDimension()), 0,
                        0.1f)) {

                    // Check more than one level up for the corner
                    BasicWorksurfaceSegment iteratedUpSegment = null;
                    // Walks back through getSegmentBefore while each segment is a
                    // BasicWorksurfaceSegment that is not suppressed; the loop ends at the first
                    // suppressed one, or with null once the chain reaches a non-worksurface
                    // segment or runs out.
                    do {
                        SegmentBase segmentPointer = null;
                        if (iteratedUpSegment == null) {
                            segmentPointer = BasicWorksurfaceSegment.this.getSegmentBefore();
                        } else {
                            segmentPointer = iteratedUpSegment.getSegmentBefore();
                        }
                        if (segmentPointer instanceof BasicWorksurfaceSegment) {
                            iteratedUpSegment = (BasicWorksurfaceSegment) segmentPointer;
                        } else {
                            iteratedUpSegment = null;
                        }
                    } while (iteratedUpSegment != null && !iteratedUpSegment.isSuppressed());

                    // Only a suppressed segment found by the walk has its corner intersection's
                    // return type flipped, and only when that intersection is a
                    // BasicWorksurfaceIntersection.
                    if (iteratedUpSegment != null && iteratedUpSegment.isSuppressed()) {
                        WorksurfaceIntersection wsi = iteratedUpSegment.getCornerIntersection();
                        if (wsi != null && wsi instanceof BasicWorksurfaceIntersection) {
                            ((BasicWorksurfaceIntersection) wsi).flipReturnType();
                        }
                    }
                }
                // The second argument true marks a left-edge change; the third is true only when
                // the grip's current choice among the chosen point's choices is MOVE_ITEMS_CHOICE.
                // The length is hard-coded only after checkLengthChange has run.
                BasicWorksurfaceSegment.this.checkLengthChange(newLength, true,
                        BasicSegmentBase.MOVE_ITEMS_CHOICE.equals(grip.getCurrentChoice(grip
                                .getChoicesFromChosenGripPoint())));
                BasicWorksurfaceSegment.this.userHardCodeLength(newLength);

                return handled;
            }
        });
        rightWidthGrip = new RelativeAttributeGrip(this, 0);
        rightWidthGrip.setCanLink(false);
        rightWidthGrip.addListener(new GripListener() {
            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String oldValue, String newValue) {
                boolean handled = true;

                float newLength = Float.parseFloat(newValue);

                // Position of the trailing edge after the change, measured in the sub-iline's X.
                // Example: base x 48 and new length 72 give 120, which matches a sub-iline
                // XDimension of 120 and starts the forward corner search.
                float trailingEdgeGripX = BasicWorksurfaceSegment.this.getBasePoint().getX() + newLength;

                // Without a parent sub-iline the corner search is skipped, but the length change
                // below still runs.
                SubILineBaseInterface parentSubBase = getMyParentSubILine();
                if (parentSubBase != null) {
                    if (MathUtilities.isSameFloat(trailingEdgeGripX, parentSubBase.getXDimension(), 0.1f)) {

                        // Check more than one level up for the corner
                        BasicWorksurfaceSegment iteratedUpSegment = null;
                        // Same walk as the left grip but forward through getSegmentAfter, stopping
                        // at the first suppressed worksurface segment or at null.
                        do {
                            SegmentBase segmentPointer = null;
                            if (iteratedUpSegment == null) {
                                segmentPointer = BasicWorksurfaceSegment.this.getSegmentAfter();
                            } else {
                                segmentPointer = iteratedUpSegment.getSegmentAfter();
                            }
                            if (segmentPointer instanceof BasicWorksurfaceSegment) {
                                iteratedUpSegment = (BasicWorksurfaceSegment) segmentPointer;
                            } else {
                                iteratedUpSegment = null;
                            }
                        } while (iteratedUpSegment != null && !iteratedUpSegment.isSuppressed());

                        if (iteratedUpSegment != null && iteratedUpSegment.isSuppressed()) {
                            WorksurfaceIntersection wsi = iteratedUpSegment.getCornerIntersection();
                            if (wsi != null && wsi instanceof BasicWorksurfaceIntersection) {
                                ((BasicWorksurfaceIntersection) wsi).flipReturnType();
                            }
                        }
                    }
                }
                // false marks a right-edge change; otherwise this matches the left listener's
                // order of checkLengthChange followed by userHardCodeLength.
                BasicWorksurfaceSegment.this.checkLengthChange(newLength, false,
                        BasicSegmentBase.MOVE_ITEMS_CHOICE.equals(grip.getCurrentChoice(grip
                                .getChoicesFromChosenGripPoint())));
                BasicWorksurfaceSegment.this.userHardCodeLength(newLength);

                return handled;
            }
        });

    }

    /**
     * Only the base class copy runs; the argument is returned so clone can return it directly.
     */
    public BasicWorksurfaceSegment buildClone(BasicWorksurfaceSegment aSegment) {
        super.buildClone(aSegment);

        return aSegment;
    }

    public BasicWorksurfaceSegment buildClone2(BasicWorksurfaceSegment aSegment) {
        super.buildClone2(aSegment);
        return aSegment;
    }

    @Override
    public Object clone() {
        // The new instance runs the constructor, so the clone gets its own named points, rotations
        // and grips before buildClone copies base-class state.
        BasicWorksurfaceSegment aSegment = new BasicWorksurfaceSegment(getId(), currentType, currentOption);
        return buildClone(aSegment);
    }

    public EntityObject buildFrameClone(BasicWorksurfaceSegment aSegment, EntityObject aParent) {
        super.buildFrameClone(aSegment, aParent);
        return aSegment;
    }

    @Override
    public SubILineBaseInterface getMyParentSubILine() {
        // Walks up the ancestors and returns the first worksurface or overhead sub-iline, checked
        // in that order at each level; null when neither is found. getWorksurfaceIntersectionAtEnd
        // and isOnModule cast this result to SubILineWorksurfaceInterface.
        EntityObject parentEntity = this.getParentEntity();
        while (parentEntity != null) {
            if (parentEntity instanceof SubILineWorksurfaceInterface) {
                return (SubILineWorksurfaceInterface) parentEntity;
            } else if (parentEntity instanceof SubILineOverheadInterface) {
                return (SubILineOverheadInterface) parentEntity;
            }
            parentEntity = parentEntity.getParentEntity();
        }
        return null;
    }

    protected void setupNamedPoints() {
        // Placeholders only; calculateNamedPoints sets their coordinates on every recalculation.
        addNamedPoint("P6", new Point3f());
        addNamedPoint("P7", new Point3f());
    }

    protected void setupNamedRotations() {
        addNamedRotation("Left_Support_Angle", new Vector3f());
        addNamedRotation("Right_Support_Angle", new Vector3f());
    }

    @Override
    protected void calculateNamedPoints() {
        super.calculateNamedPoints();

        // On side A, P6 is the local start and P7 the far end; on side B they swap, so P6 and P7
        // trade ends when the segment sits on the other side of the iline.
        if (getSide() == ILineSide.A) {
            getNamedPointLocal("P6").set(0f, 0f, 0f);
            getNamedPointLocal("P7").set(this.getXDimension(), 0f, 0f);
        } else {
            getNamedPointLocal("P6").set(this.getXDimension(), 0f, 0f);
            getNamedPointLocal("P7").set(0f, 0f, 0f);
        }
    }

    @Override
    protected void calculateNamedRotations() {
        super.calculateNamedRotations();

        // Both support angles turn about Z only: 270 degrees on side A and 90 degrees on side B,
        // so supports face opposite ways on the two sides.
        if (getSide() == ILineSide.A) {
            getNamedRotationLocal("Left_Support_Angle").set(0f, 0f, (float) Math.toRadians(270));
            getNamedRotationLocal("Right_Support_Angle").set(0f, 0f, (float) Math.toRadians(270));
        } else {
            getNamedRotationLocal("Left_Support_Angle").set(0f, 0f, (float) Math.toRadians(90));
            getNamedRotationLocal("Right_Support_Angle").set(0f, 0f, (float) Math.toRadians(90));
        }
    }

    @Override
    protected void calculateGeometricCenter() {
        super.calculateGeometricCenter();

        // Side A places the center on negative local Y and side B on positive, the same sign rule
        // updateGrips and getAttributeMap use for grip depth.
        float yOffset = getSide() == ILineSide.A ? -0.5f : 0.5f;

        // Height falls back to 28 when no worksurface child exists. Example: length 60, depth 24,
        // side A and no worksurface give a center of (30, -12, 28).
        float worksurfaceHeight = 28.0f;
        ILineWorksurfaceInterface iLineWorksurfaceI = getMyWorksurface();
        if (iLineWorksurfaceI != null) {
            worksurfaceHeight = iLineWorksurfaceI.getWorksurfaceHeight();
        }
        setGeometricCenterPointLocal(new Point3f(this.getXDimension() * 0.5f, this.getYDimension() * yOffset,
                worksurfaceHeight));
    }

    @Override
    public ILineSide getSide() {
        // Without a parent sub-iline the segment reports side A, which affects named points,
        // rotations, center and grip depth.
        SubILineBaseInterface subILineBaseI = getMyParentSubILine();
        if (subILineBaseI != null) {
            return subILineBaseI.getSide();
        } else {
            return ILineSide.A;
        }
    }

    @Override
    public boolean isAvailable() {
        // Returns false as soon as any child is a WorksurfaceInterface; an empty child list counts
        // as available.
        for (Iterator iterator = getChildren(); iterator.hasNext();) {
            Object child = iterator.next();
            if (child instanceof WorksurfaceInterface) {
                return false;
            }
        }

        return true;
    }

    @Override
    public WorksurfaceInterface getNewWorksurface() {
        WorksurfaceInterface newWorksurfaceI = null;

        // The child type configured for WorksurfaceInterface decides what gets built; without one
        // the method returns null.
        TypeObject theType = getChildTypeFor(WorksurfaceInterface.class);

        if (theType != null) {
            // The new entity uses the type id as its id and the type's default option, and it is
            // not attached: callers pass it to addToTree themselves.
            newWorksurfaceI = (WorksurfaceInterface) (EntityObject.createNewEntity(theType.getId(), theType,
                    theType.getDefaultOption()));
        }
        return newWorksurfaceI;
    }

    @Override
    protected void calculateDimensions() {
        super.calculateDimensions();

        // Depth follows the worksurface child, so a blank segment keeps a fixed depth of 24.
        WorksurfaceInterface worskurfaceI = this.getMyWorksurface();
        if (worskurfaceI != null) {
            setYDimension(worskurfaceI.getYDimension());
        } else {
            setYDimension(24f);
        }
    }

    @Override
    protected boolean isUnSelectedVisible() {
        return false;
    }

    @Override
    public boolean isIntersectionSegment() {
        // True when either end finds a worksurface intersection; both lookups depend on the
        // segment touching a sub-iline end.
        return getWorksurfaceIntersectionAtStart() != null || getWorksurfaceIntersectionAtEnd() != null;
    }

    @Override
    public boolean isLengthHardcoded() {
        return super.isLengthHardcoded();
    }

    @Override
    public boolean setXDimension(float aDimension) {
        boolean didChange = super.setXDimension(aDimension);
        return didChange;
    }

    @Override
    public float getDesiredSegmentLength() {
        return super.getDesiredSegmentLength();
    }

    @Override
    public WorksurfaceIntersection getWorksurfaceIntersectionAtStart() {
        WorksurfaceIntersection intersection = null;

        // A start intersection only counts when the base x is within 0.03 of zero, a looser
        // tolerance than the 0.001 used for the end. The lookup then uses the world base point of
        // the sub-iline's start intersection.
        Point3f rootPoint = this.getBasePoint3f();
        if (rootPoint != null) {
            if (MathUtilities.isSameFloat(rootPoint.x, 0f, 0.03f)) {
                SubILineBaseInterface subILineBaseI = getMyParentSubILine();
                if (subILineBaseI != null) {
                    GeneralIntersectionInterface intersectionI = subILineBaseI.getStartIntersection();
                    if (intersectionI != null) {
                        intersection = getWorksurfaceIntersection(intersectionI.getBasePoint3f());
                    }
                }
            }
        }

        return intersection;
    }

    @Override
    public WorksurfaceIntersection getWorksurfaceIntersectionAtEnd() {
        WorksurfaceIntersection intersection = null;

        Point3f rootPoint = this.getBasePoint3f();
        if (rootPoint != null) {
            SubILineWorksurfaceInterface subILineBaseI = (SubILineWorksurfaceInterface) getMyParentSubILine();
            if (subILineBaseI != null) {
                // The end matches when base x plus length equals the sub-iline length within
                // 0.001. Example: base 60, length 60, sub-iline length 120 qualifies.
                if (MathUtilities.isSameFloat(rootPoint.x + this.getLength(), subILineBaseI.getLength(), 0.001f)) {
                    GeneralIntersectionInterface intersectionI = subILineBaseI.getEndIntersection();
                    if (intersectionI != null) {
                        intersection = getWorksurfaceIntersection(intersectionI.getBasePoint3f());
                    }
                }
            }
        }

        return intersection;
    }

    /**
     * Returns null unless there is a world point, a shared worksurface container from the snap set
     * and a world geometric center. The container is asked for an intersection of the shared
     * container type at that point, with a rotation computed from the point and this segment's
     * world center.
     */
    protected WorksurfaceIntersection getWorksurfaceIntersection(Point3f anIntersectionWorldPoint) {
        WorksurfaceIntersection intersection = null;

        if (anIntersectionWorldPoint != null) {

            GeneralSharedWorksurfaceContainer generalWorksurfaceContainer = getGeneralWorksurfaceContainer();
            if (generalWorksurfaceContainer != null) {

                Point3f worldCenterPoint = getGeometricCenterPointWorld();
                if (worldCenterPoint != null) {
                    // The type name comes from the parent iline, or the base default when there is
                    // none; if the name does not resolve, the container receives a null type.
                    TypeObject sharedWorksurfaceContainerType = Solution
                            .typeObjectByName(getSharedWorksurfaceContainerTypeName());
                    intersection = generalWorksurfaceContainer.getWorksurfaceIntersection(sharedWorksurfaceContainerType,
                            anIntersectionWorldPoint,
                            IntersectionUtilities.calculateRotationForIntersection(anIntersectionWorldPoint, worldCenterPoint));
                }
            }
        }

        return intersection;
    }

    @Override
    public GeneralIntersectionInterface getPanelIntersectionAtStart() {
        // Needs a parent iline whenever the base x is within 0.001 of zero, because
        // getMyParentILine is used without a null check on this path.
        float xComponent = this.getBasePoint3f().x;
        if (MathUtilities.isSameFloat(xComponent, 0f, 0.001f)) {
            ILineInterface iLineI = getMyParentILine();
            return getPanelIntersection(iLineI.getStartPoint3f());
        }
        return null;
    }

    @Override
    public GeneralIntersectionInterface getPanelIntersectionAtEnd() {
        // Only a segment that reaches the end of its sub-iline, within 0.001, asks for a panel
        // intersection at the iline's end point.
        SubILineBaseInterface subILineBaseI = getMyParentSubILine();
        if (subILineBaseI != null) {
            if (MathUtilities.isSameFloat(this.getBasePoint3f().x + this.getLength(), subILineBaseI.getLength(),
                    0.001f)) {
                ILineInterface iLineI = getMyParentILine();
                return getPanelIntersection(iLineI.getEndPoint3f());
            }
        }

        return null;
    }

    protected String getSharedWorksurfaceContainerTypeName() {
        ILineInterface iLineI = getMyParentILine();
        if (iLineI != null) {
            return iLineI.getSharedWorksurfaceContainerTypeName();
        }
        // Used when the segment has no parent iline, so getWorksurfaceIntersection still has a
        // type name to look up.
        return "Base_Shared_Worksurface_Container_Type";
    }

    private GeneralSharedWorksurfaceContainer getGeneralWorksurfaceContainer() {
        GeneralSharedWorksurfaceContainer generalWorksurfaceContainer = null;
        GeneralSnapSet generalSnapSet = getGeneralSnapSet();
        if (generalSnapSet != null) {
            generalWorksurfaceContainer = generalSnapSet.getGeneralWorksurfaceContainer();
        }
        return generalWorksurfaceContainer;
    }

    /**
     * Projects a point onto the iline axis: it converts the point into iline space, drops Y and Z,
     * then converts the result into solution space. Returns null without an iline or a solution.
     */
    private Point3f convertSegmentPointToIntersectionPoint(Point3f aPoint) {

        ILineInterface iLineI = getMyParentILine();
        Solution theSolution = this.getSolution();

        // Setup a point in the segments values
        Point3f intersectionPoint = null;
        if (iLineI != null && theSolution != null) {

            Point3f onIlinePoint = MathUtilities.convertSpaces(aPoint, this, (EntityObject) iLineI);
            onIlinePoint = new Point3f(onIlinePoint.x, 0f, 0f);

            intersectionPoint = MathUtilities.convertSpaces(onIlinePoint, (EntityObject) iLineI, theSolution);
        }

        return intersectionPoint;
    }

    @Override
    public void printDebugInfo() {
        super.printDebugInfo();
        logger.trace("\tisIntersectionSegment: " + this.isIntersectionSegment());
        logger.trace("\thas suppressed worksurface: " + this.hasSuppressedWorksurface());
    }

    @Override
    public ILineWorksurfaceInterface getMyWorksurface() {
        Iterator children = this.getChildren();
        while (children.hasNext()) {
            Object child = children.next();
            if (child instanceof ILineWorksurfaceInterface) {
                return (ILineWorksurfaceInterface) child;
            }
        }

        return null;
    }

    private GeneralSupportContainer getGeneralSupportContainer() {
        GeneralSupportContainer generalSupportContainer = null;
        GeneralSnapSet generalSnapSet = getGeneralSnapSet();
        if (generalSnapSet != null) {
            generalSupportContainer = generalSnapSet.getGeneralSupportContainer();
        }
        return generalSupportContainer;
    }

    @Override
    public void afterSolve(Collection<EntityObject> actionList) {
        // Passing null refreshes both grips, and this happens before super.afterSolve runs.
        updateGrips(null);
        super.afterSolve(actionList);
    }

    @Override
    public void modifyCurrentOption() {
        // The product-line comparison is made before super.modifyCurrentOption, so it sees the
        // segment's attribute as it stood before that call; child validation runs afterwards only
        // when the two differed.
        boolean shouldRevalidate = needProductSwitchValidate();
        super.modifyCurrentOption();
        if (shouldRevalidate) {
            validateChildAfterConvertProduct();
        }
    }

    protected boolean needProductSwitchValidate() {
        boolean shouldRevalidate = false;
        // Returns false when the segment has no ProductLineIndicator attribute; otherwise compares
        // it with the current option's attribute using Attribute.equals.
        Attribute oldProductAttr = getAttributeObject("ProductLineIndicator");
        if (oldProductAttr != null) {
            shouldRevalidate = !oldProductAttr.equals(this.getCurrentOption().getAttributeObject("ProductLineIndicator"));
        }
        return shouldRevalidate;
    }

    @Override
    protected ChildSolver createChildSolver() {
        // Custom solver: during an auto-fix solve neither suppression nor children are processed.
        // Otherwise the suppression flag is refreshed, and any needed worksurface added, before
        // the base child processing runs.
        return new ChildSolver(this) {
            @Override
            public void processChildren() {
                GeneralSnapSet generalSnapSet = BasicWorksurfaceSegment.this.getGeneralSnapSet();
                if (generalSnapSet == null || !generalSnapSet.isAutoFixSolve()) {
                    BasicWorksurfaceSegment.this.validateChildWorksurface();
                    super.processChildren();
                }
            }
        };
    }

    @Override
    public void updateGrips(BasicAttributeGrip aGripModel) {

        // Acts on a null argument (meaning all grips) or on either of this segment's own grips;
        // any other grip is ignored.
        if (aGripModel == null || aGripModel.equals(this.leftWidthGrip) || aGripModel.equals(this.rightWidthGrip)) {

            Attribute desiredSegmentLengthAttribute = getAttributeObject("Worksurface_Segment_Length");
            // Both grips receive the same grip point built from the Worksurface_Segment_Length
            // attribute.
            AttributeGripPoint aGripPiont = new AttributeGripPoint(desiredSegmentLengthAttribute);

            // Half the depth, negated on side A, puts the grips along the same edge line as the
            // geometric center. Example: depth 24 on side A gives -12.
            float worksurfaceGripDepth = ((this.getYDimension() / 2.0f));

            if (this.getSide() == ILineSide.A) {
                worksurfaceGripDepth = -worksurfaceGripDepth;
            }

            // Despite its name, worksurfaceGripStartPoint holds the segment's far end. Choices are
            // flipped when the start lies farther from the world origin than the end, and the left
            // grip always takes the opposite flip state.
            Point3f rootPoint = this.getBasePoint3f();
            Point3f worksurfaceGripStartPoint = new Point3f(rootPoint);
            worksurfaceGripStartPoint.x = worksurfaceGripStartPoint.x + this.getXDimension();
            Point3f worksurfaceWorldGripStartPoint = this.convertPointToWorldSpace(rootPoint);
            Point3f origin = new Point3f();
            boolean flippedChoices = false;
            if (origin.distance(worksurfaceWorldGripStartPoint) > origin.distance(this
                    .convertPointToWorldSpace(worksurfaceGripStartPoint))) {
                flippedChoices = true;
            }

            rightWidthGrip.updateGrip(aGripPiont);
            // Right grip: anchored at local x 0 and shown at x equal to XDimension; Z uses the
            // world geometric center's height.
            rightWidthGrip.setAnchorLocation(new Point3f(0f, worksurfaceGripDepth, this.getGeometricCenterPointWorld().z));
            rightWidthGrip.setLocation(new Point3f(this.getXDimension(), worksurfaceGripDepth, this
                    .getGeometricCenterPointWorld().z));
            rightWidthGrip.setNotifyEntityOnchange(false);
            rightWidthGrip.setFlipped(flippedChoices);
            // Clearing ignores on each refresh stops ignores from earlier corner states from
            // piling up.
            rightWidthGrip.clearIgnore();

            leftWidthGrip.updateGrip(aGripPiont);
            // Left grip mirrors the right: anchored at the far end and shown at x 0.
            leftWidthGrip.setAnchorLocation(new Point3f(this.getXDimension(), worksurfaceGripDepth, this
                    .getGeometricCenterPointWorld().z));
            leftWidthGrip.setLocation(new Point3f(0f, worksurfaceGripDepth, this.getGeometricCenterPointWorld().z));
            leftWidthGrip.setNotifyEntityOnchange(false);
            leftWidthGrip.setFlipped(!flippedChoices);
            leftWidthGrip.clearIgnore();

            // For a suppressed segment, both grips ignore the other arm segment of the corner
            // intersection, chosen by comparing this segment with arm 1.
            if (this.isSuppressed()) {

                WorksurfaceIntersection wsi = this.getCornerIntersection();
                if (wsi != null) {

                    TransformableEntity segmentIgnore = null;
                    if (this.equals(wsi.getArm1Segment())) {
                        segmentIgnore = (TransformableEntity) wsi.getArm2Segment();
                    } else {
                        segmentIgnore = (TransformableEntity) wsi.getArm1Segment();
                    }
                    rightWidthGrip.addIgnore(segmentIgnore);
                    leftWidthGrip.addIgnore(segmentIgnore);
                }
            }

        }
    }

    private void validateChildWorksurface() {
        // The flag is refreshed first; a blank segment that should be suppressed then gets a fresh
        // worksurface child, so suppressed segments carry a worksurface during the solve.
        suppressedWorksurface = worksurfaceShouldBeSuppressed();
        if (this.isBlank() && suppressedWorksurface) {
            this.addToTree((EntityObject) getNewWorksurface());
        }
    }

    @Override
    public boolean hasSuppressedWorksurface() {
        return suppressedWorksurface;
    }

    /**
     * Whether the worksurface intersection at either end wants this segment's worksurface
     * suppressed.
     */
    private boolean worksurfaceShouldBeSuppressed() {
        // Start is checked before end and returns as soon as either wants suppression; the result
        // is false when neither end has an intersection.
        boolean shouldSuppress = false;

        WorksurfaceIntersection start = getWorksurfaceIntersectionAtStart();
        if (start != null) {
            shouldSuppress = start.shouldSuppressWorksurface(this);
            if (shouldSuppress) {
                return true;
            }
        }

        WorksurfaceIntersection end = getWorksurfaceIntersectionAtEnd();
        if (end != null) {
            shouldSuppress = end.shouldSuppressWorksurface(this);
            if (shouldSuppress) {
                return true;
            }
        }
        return shouldSuppress;
    }

    @Override
    public void setLengthFromSubILineSolve(float aLength) {
        // The worksurface is flagged modified only when its XDimension differs from the new length
        // by 0.1 or more, and this happens before super applies the length.
        ILineWorksurfaceInterface worksurface = getMyWorksurface();
        if (worksurface != null) {
            if (!MathUtilities.isSameFloat(worksurface.getXDimension(), aLength, 0.1f)) {
                worksurface.setModified(true);
            }
        }
        super.setLengthFromSubILineSolve(aLength);
    }

    @Override
    public void setSelected(boolean selected, Solution aSolution) {
        // Grips and the worksurface follow the selection before super.setSelected runs.
        leftWidthGrip.setSelected(selected);
        rightWidthGrip.setSelected(selected);
        ILineWorksurfaceInterface worksurface = getMyWorksurface();
        if (worksurface != null) {
            worksurface.setSelected(selected);
        }

        super.setSelected(selected, aSolution);

        // A suppressed segment uses the start intersection unless it is null or its two arm
        // rotations are equal, which means no corner; it then tries the end the same way. The
        // corner worksurface is changed only when its state differs from the requested one.
        if (this.isSuppressed()) {
            WorksurfaceIntersection wsi = getWorksurfaceIntersectionAtStart();
            if (wsi == null || wsi.getArm1Rotation().equals(wsi.getArm2Rotation())) {
                wsi = getWorksurfaceIntersectionAtEnd();
                if (wsi == null || wsi.getArm1Rotation().equals(wsi.getArm2Rotation())) {
                    wsi = null;
                }
            }

            if (wsi != null) {
                CornerWorksurfaceInterface childWorksurface = wsi.getChildCornerWorksurface();
                if (childWorksurface != null && childWorksurface.isSelected() != selected) {
                    childWorksurface.setSelected(selected);
                }
            }

        } else {
            // A non-suppressed segment passes selection on to an intersection only when it asks
            // for it from this segment; deselection is not passed on to intersections.
            if (selected) {

                WorksurfaceIntersection wsi = getWorksurfaceIntersectionAtStart();
                if (wsi != null && wsi.wantsToBeSelectedFrom(this)) {
                    wsi.setSelected(selected, aSolution);
                }

                wsi = getWorksurfaceIntersectionAtEnd();
                if (wsi != null && wsi.wantsToBeSelectedFrom(this)) {
                    wsi.setSelected(selected, aSolution);
                }
            }
        }

    }

    @Override
    public void setSelectedFromCorner(boolean selected, Solution aSolution) {
        leftWidthGrip.setSelected(selected);
        rightWidthGrip.setSelected(selected);
        ILineWorksurfaceInterface worksurface = getMyWorksurface();
        if (worksurface != null) {
            worksurface.setSelected(selected);
        }

        super.setSelected(selected, aSolution);
    }

    @Override
    public void setGripsSelected(boolean selected) {
        // Goes through getGrips, which lists exactly the left and right grips.
        for (Iterator gripIterator = getGrips().iterator(); gripIterator.hasNext();) {
            BasicAttributeGrip grip = (BasicAttributeGrip) gripIterator.next();
            grip.setSelected(selected);
        }
    }

    /**
     * While scanning the iline's children, any selected BasicSubIlineBase is deselected. Returns
     * false at the first segment other than this one that is not a BasicOverheadSegment, possibly
     * before every sub-iline has been visited; true when all other segments are overhead; false
     * without an iline.
     */
    public boolean shouldSelectILine() {
        ILineInterface iLineI = getMyParentILine();
        if (iLineI != null) {
            for (Iterator subILineIterator = iLineI.getClonedChildren(); subILineIterator.hasNext();) {
                EntityObject entity = (EntityObject) subILineIterator.next();
                if (entity instanceof BasicSubIlineBase) {
                    BasicSubIlineBase subILineBase = (BasicSubIlineBase) entity;
                    if (subILineBase.isSelected()) {
                        subILineBase.setSelected(false);
                    }

                    for (SegmentBase segment : ((BasicSubIlineBase) entity).getSegments()) {

                        if (segment != this) {
                            if (!(segment instanceof BasicOverheadSegment)) // The other segments must be overhead
                            {
                                return false;
                            }
                        }
                    }
                }

            }
            return true;
        }
        return false;
    }

    @Override
    public void draw2D(int aDisplayMode, Ice2DContainer anIce2DContainer, SolutionSetting aSetting) {
        super.draw2D(aDisplayMode, anIce2DContainer, aSetting);
        // super draws first; a blank segment then tears down its 2D output, so only segments with
        // a worksurface show the painter and grips.
        if (this.isBlank()) {
            destroy2D();
        } else {
            segmentPainter.draw2D(aDisplayMode, anIce2DContainer, aSetting);

            leftWidthGrip.draw2D(aDisplayMode, anIce2DContainer, aSetting);
            rightWidthGrip.draw2D(aDisplayMode, anIce2DContainer, aSetting);
        }
    }

    /**
     * Follows the corner intersection's setting; false when there is no corner intersection.
     */
    protected boolean removeWidthGripAtIntersectionBase() {
        boolean shouldRemoveWidth = false;

        WorksurfaceIntersection intersection = getCornerIntersection();
        if (intersection != null) {
            shouldRemoveWidth = intersection.removeWidthGripAtIntersectionBase();
        }

        return shouldRemoveWidth;
    }

    @Override
    public Map<String, GripChoice> getWidthGripChoices(boolean theGripOnRightSide, float desiredLength) {

        Map<String, GripChoice> choices = null;

        // For panel-mounted segments no choices (null) are offered unless the requested length
        // exceeds the current length plus the blank run on the opposite side, plus 0.01. Example:
        // length 48, leading blanks 12, request 60 gives 60 < 60.01, so null; a request of 61 goes
        // to super.
        if (isPanelMounted()) {
            if (desiredLength < (theGripOnRightSide ? this.getLengthOfLeadingBlankSegments() : this
                    .getLengthOfFollowingBlankSegments())
                    + this.getXDimension() + 0.01f) {
                return choices;
            }
        }

        return super.getWidthGripChoices(theGripOnRightSide, desiredLength);
    }

    private AttributeGripPoint getNewWidthGripPoint(String currentSegmentLength,
            boolean theGripOnRightSide, Attribute theDesiredAttribute,
            TreeSet<String> suggestedLengths, float worksurfaceGripDepth) {
        // Undo recording is switched off while the attribute is cloned and edited, then restored
        // to its previous state; an exception before the last line would leave it off.
        boolean undoPreviousUndoState = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);

        float currentSegmentLengthPower = Float.parseFloat(currentSegmentLength);
        float yDimension = currentSegmentLengthPower;
        // For the right grip the point's X is the candidate length itself; for the left grip it is
        // XDimension minus the candidate. Example: XDimension 48 and candidate 60 put the left
        // point at -12, before the current start.
        if (!theGripOnRightSide) {
            yDimension = this.getXDimension() - yDimension;
        }

        Attribute aDesiredAttribute = (Attribute) theDesiredAttribute.clone();
        aDesiredAttribute.setCurrentValueAsString(currentSegmentLengthPower + "");
        AttributeGripPoint aGripPiont = new AttributeGripPoint(aDesiredAttribute);

        // The weight is the candidate length truncated to int; validity is set only when a corner
        // supplied suggested lengths, and is otherwise left unchanged.
        aGripPiont.setWeight((int) currentSegmentLengthPower);
        aGripPiont.setPoint(new Point3f(yDimension, worksurfaceGripDepth, this.getGeometricCenterPointWorld().z));
        if (suggestedLengths != null) {
            aGripPiont.setValid(suggestedLengths.contains(currentSegmentLength));
        }
        // The grip side is inverted here, so getWidthGripChoices measures blanks on the side of
        // the edge that stays put.
        Map<String, GripChoice> aGripChoiceList = getWidthGripChoices(!theGripOnRightSide, currentSegmentLengthPower);

        aGripPiont.setChoices(aGripChoiceList);

        UndoManager.setUndoOn(undoPreviousUndoState);

        return aGripPiont;
    }

    @Override
    public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip theChosenGrip) {
        // Returns an empty set when there is no parent sub-iline or worksurface, or when the
        // chosen grip is hidden.
        SortedSet<AttributeGripPoint> possibleAttributes = new TreeSet<AttributeGripPoint>();

        ILineWorksurfaceInterface worksurfaceI = getMyWorksurface();

        if (getMyParentSubILine() != null && worksurfaceI != null) {

            boolean isIntersectionAtBase = isIntersectionAtBase();

            // A grip is hidden only when the corner asks to remove the width grip at its base, the
            // segment is suppressed, and the corner sits at that grip's end: the left grip when
            // the intersection is at the start, the right grip otherwise.
            if (theChosenGrip.equals(leftWidthGrip)
                    && (!this.removeWidthGripAtIntersectionBase() || !isSuppressed() || !isIntersectionAtBase)
                    || theChosenGrip.equals(rightWidthGrip)
                    && (!this.removeWidthGripAtIntersectionBase() || !isSuppressed() || isIntersectionAtBase)) {

                // Check if the corner worksurface has a limitation of length
                TreeSet<String> suggestedLengths = null;
                // Corner-limited lengths apply only to suppressed segments with a corner
                // worksurface and are cached per corner worksurface type.
                if (isSuppressed()) {
                    WorksurfaceIntersection wsis = getCornerIntersection();
                    if (wsis != null) {
                        CornerWorksurfaceInterface cwI = wsis.getChildCornerWorksurface();
                        if (cwI != null) {

                            String cornerLengthPossibleKey = " CT:" + cwI.getCurrentType().getId();

                            suggestedLengths = possibleCornerWidths.get(cornerLengthPossibleKey);
                            if (suggestedLengths == null) {
                                suggestedLengths = this.getPossibleLengthsByFilteringViaCornerWS();
                                possibleCornerWidths.put(cornerLengthPossibleKey, suggestedLengths);
                            }
                        }
                    }
                }

                boolean theGripOnRightSide = theChosenGrip.equals(rightWidthGrip);

                float worksurfaceGripDepth = ((this.getYDimension() / 2.0f));

                if (this.getSide() == ILineSide.A) {
                    worksurfaceGripDepth = -worksurfaceGripDepth;
                }

                Attribute desiredSegmentLengthAttribute = getDesiredSegmentLengthAttribute();

                String worksurfaceWidthA = worksurfaceI.getAttributeValueAsString("Worksurface_DepthA");
                String worksurfaceWidthB = worksurfaceI.getAttributeValueAsString("Worksurface_DepthB");
                // The cache key uses type id, both depth values and the grip side. Example: "T
                // A:24 B:30 RG:true".
                String sUniqueId = worksurfaceI.getCurrentType().getId() + " A:" + worksurfaceWidthA + " B:"
                        + worksurfaceWidthB + " RG:" + theGripOnRightSide;
                // On a miss, Worksurface_WidthA values are gathered, taking higher-priority
                // attributes into account, and grip points are built while the cache entry is
                // filled; on a hit the cached strings are reused. Corner validity is applied again
                // each time, since it is not part of the key.
                TreeSet<String> validLengthsForConfig = possibleWidths.get(sUniqueId);
                if (validLengthsForConfig == null) {
                    validLengthsForConfig = new TreeSet<String>();
                    Vector relevantAttributes = new Vector();
                    Collection<String> sortedValues = IndicatorUtilities
                            .getPossibleAttributeValuesConsideringHigherPriorities(
                                    "Worksurface_WidthA", (TypeableEntity) worksurfaceI, null, relevantAttributes,
                                    worksurfaceI.getCurrentType().getPossibleOptionVector());
                    Iterator sortedValuesIter = sortedValues.iterator();
                    while (sortedValuesIter.hasNext()) {
                        String currentExtenderSegmentLength = (String) sortedValuesIter.next();
                        if (currentExtenderSegmentLength != null) {

                            possibleAttributes.add(getNewWidthGripPoint(currentExtenderSegmentLength,
                                    theGripOnRightSide, desiredSegmentLengthAttribute, suggestedLengths, worksurfaceGripDepth));
                            validLengthsForConfig.add(currentExtenderSegmentLength);

                        }
                    }
                    possibleWidths.put(sUniqueId, validLengthsForConfig);
                } else {
                    for (String currentExtenderSegmentLength : validLengthsForConfig) {
                        possibleAttributes.add(getNewWidthGripPoint(currentExtenderSegmentLength,
                                theGripOnRightSide, desiredSegmentLengthAttribute, suggestedLengths, worksurfaceGripDepth));
                    }
                }

                // The chosen grip is switched to resize mode whenever grip points were requested
                // for a visible grip, even if no lengths were found.
                if (theChosenGrip != null) {
                    theChosenGrip.setCurrentChoice(RESIZE_ITEMS_CHOICE);
                }
            }

        }

        return possibleAttributes;
    }

    public float getClosestStandardSegmentLengthForWorksurface() {
        return getClosestStandardSegmentLengthForWorksurface(this.getLength());
    }

    /**
     * Snaps to the nearest standard length and assumes the array is ascending; at an exact
     * midpoint it picks the lower value. Example with [36, 48, 60]: 30 gives 36, 42 gives 36, 43
     * gives 48, 70 gives 60. An empty array or no worksurface returns the input unchanged.
     */
    public float getClosestStandardSegmentLengthForWorksurface(float currentLength) {
        float closest = currentLength;

        float[] possibleLengths = getPossibleLengthsByLookingAtPossibleWidthAOfChildWorksurface();

        if (possibleLengths != null && possibleLengths.length != 0) {

            if (currentLength <= possibleLengths[0]) {
                closest = possibleLengths[0];
            } else if (currentLength >= possibleLengths[possibleLengths.length - 1]) {
                closest = possibleLengths[possibleLengths.length - 1];
            } else {
                for (int idx = 0; idx < possibleLengths.length - 1; ++idx) {
                    if (currentLength > possibleLengths[idx]
                            && currentLength <= (possibleLengths[idx] + possibleLengths[idx + 1]) / 2.0f) {
                        return possibleLengths[idx];
                    } else if (currentLength > (possibleLengths[idx] + possibleLengths[idx + 1]) / 2.0f
                            && currentLength <= possibleLengths[idx + 1]) {
                        return possibleLengths[idx + 1];
                    }
                }

                // Fall back to the smallest size
                closest = possibleLengths[0];
            }
        }

        return closest;
    }

    public float[] getPossibleLengthsByLookingAtPossibleWidthAOfChildWorksurface() {

        ILineWorksurfaceInterface worksurface = getMyWorksurface();
        if (worksurface != null) {
            return worksurface.getPossibleLengths();
        }

        // An empty array rather than null, so callers can check the length without a null check.
        return new float[] {};
    }

    public float[] getPossibleSymmetricLengthsViaCornerWS() {
        float[] suggestedLengths = null;

        // A corner here means an intersection whose arm rotations differ; start is preferred over
        // end, and the result is null when neither end forms a corner.
        WorksurfaceIntersection wsI = getWorksurfaceIntersectionAtStart();
        if (wsI != null && !wsI.getArm1Rotation().equals(wsI.getArm2Rotation())) {
            suggestedLengths = wsI.getPossibleSymmetricLengthsFor();
        } else {
            wsI = getWorksurfaceIntersectionAtEnd();
            if (wsI != null) {
                if (!wsI.getArm1Rotation().equals(wsI.getArm2Rotation())) {
                    suggestedLengths = wsI.getPossibleSymmetricLengthsFor();
                }
            }
        }
        return suggestedLengths;
    }

    public boolean isIntersectionAtBase() {
        boolean isIntersectionAtBase = false;

        // Only the start intersection is considered, so a corner that suppresses at the end leaves
        // this false; getAttributeMap relies on that to tell which grip sits at the corner.
        WorksurfaceIntersection wsI = getWorksurfaceIntersectionAtStart();
        if (wsI != null && wsI.shouldSuppressWorksurface(this)) {
            isIntersectionAtBase = true;
        }
        return isIntersectionAtBase;
    }

    public TreeSet<String> getPossibleLengthsByFilteringViaCornerWS() {
        TreeSet<String> suggestedLengths = null;

        // Asks whichever end suppresses this segment, start first, for its allowed lengths; null
        // when neither end suppresses.
        WorksurfaceIntersection wsI = getWorksurfaceIntersectionAtStart();
        if (wsI != null && wsI.shouldSuppressWorksurface(this)) {
            suggestedLengths = wsI.getPossibleLengthsFor(this);
        } else {
            wsI = getWorksurfaceIntersectionAtEnd();
            if (wsI != null && wsI.shouldSuppressWorksurface(this)) {
                suggestedLengths = wsI.getPossibleLengthsFor(this);
            }
        }
        return suggestedLengths;
    }

    @Override
    public WorksurfaceIntersection getCornerIntersection() {
        // Picks the start intersection if it has a child corner worksurface, otherwise the end one
        // under the same test, otherwise null.
        WorksurfaceIntersection corner = null;
        corner = getWorksurfaceIntersectionAtStart();
        if (corner == null || corner.getChildCornerWorksurface() == null) {
            corner = getWorksurfaceIntersectionAtEnd();
            if (corner == null || corner.getChildCornerWorksurface() == null) {
                corner = null;
            }
        }
        return corner;
    }

    @Override
    public void handleAttributeChange(String theAttributeName, String newValue) {
        // The name is compared with the value stored in the attribute named by
        // getSegmentLengthKeyAttributeName, so that attribute holds the key of the length
        // attribute. An unparsable length is only logged.
        if (theAttributeName.equals(getAttributeValueAsString(getSegmentLengthKeyAttributeName()))) {
            try {
                float newLength = Float.parseFloat(newValue);
                checkLengthChange(newLength, false, false);
                userHardCodeLength(newLength);
            } catch (NumberFormatException ex) {
                logger.error("BasicPanelSegment::handleAttributeChange  --  Invalid segment length: "
                        + newValue);
            }
        } else if (theAttributeName.equals("Worksurface_Shape")) {
            applyChangesForAttribute("Worksurface_Shape", newValue);
            // Changing the shape may change the product type, so validate the child types here and
            // re-add the worksurface if it was lost.
            boolean shouldHaveWorksurface = this.getMyWorksurface() != null;
            this.modifyCurrentOption();
            this.validateChildTypes();
            if (shouldHaveWorksurface && this.getMyWorksurface() == null) {
                this.addToTree((EntityObject) getNewWorksurface());
            }

            // After a shape change the length snaps to the closest standard length of the current
            // worksurface when it differs by more than 0.001, and is hard-coded as a system value
            // rather than a user one.
            float optimalSegmentLength = getClosestStandardSegmentLengthForWorksurface();
            if (!MathUtilities.isSameFloat(optimalSegmentLength, getLength(), 0.001f)) {
                checkLengthChange(optimalSegmentLength, false, false);
                systemHardCodeLength(optimalSegmentLength);
            }
        }
    }

    private float subtractBlanksFromDifference(float delta, boolean isLeft) {
        // Removes the blank run on the requested side from the change and clamps at zero. Example:
        // delta 10 with 12 of leading blanks gives 0, so the peer is not moved.
        delta -= isLeft ? this.getLengthOfLeadingBlankSegments() : this.getLengthOfFollowingBlankSegments();

        if (delta < 0) {
            delta = 0;
        }

        return delta;
    }

    @Override
    public void extendLeft(float delta, boolean scheduleRemodify, boolean continuousExtendRun) {
        // In a continuous run whose start intersection is off-module, growth goes straight to
        // super with continuation kept on, and peers and blanks are skipped.
        if (continuousExtendRun) {
            SubILineBaseInterface subBaseI = getMyParentSubILine();
            if (subBaseI != null) {
                GeneralIntersectionInterface startIntersection = subBaseI.getStartIntersection();
                if (startIntersection != null) {
                    if (startIntersection.isOffModuleIntersection()) {
                        if (delta > 0f) {
                            super.extendLeft(delta, false, true);
                            return;
                        }
                    }
                }
            }
        }

        // With a peer at the start, shrinking fills the vacated space with a blank of length
        // -delta at the old base x and moves the base right by the same amount. Growing extends
        // the peer by the change minus leading blanks, then this segment. The scheduleRemodify
        // argument is not passed on; super always receives false.
        Segment leftSegment = findPeerSegmentAtStartPoint();
        if (leftSegment != null) {
            if (delta < 0) {
                this.createBlankSegment(this.getBasePoint3f().x, -delta); // Create a blank segment
                this.setBasePoint(this.getBasePoint3f().x - delta, 0f, 0f);

                this.setWantsToBeOnModule(false);
            } else {
                leftSegment.extendLeft(subtractBlanksFromDifference(delta, true), true, true);
                super.extendLeft(delta, false, false);
            }
        } else {
            super.extendLeft(delta, false, true);
        }
    }

    @Override
    public void extendRight(float delta, boolean scheduleRemodify, boolean continuousExtendRun) {
        if (continuousExtendRun) {
            SubILineBaseInterface subBaseI = getMyParentSubILine();
            if (subBaseI != null) {
                GeneralIntersectionInterface endIntersection = subBaseI.getEndIntersection();
                if (endIntersection != null) {
                    if (endIntersection.isOffModuleIntersection()) {
                        if (delta > 0f) {
                            super.extendRight(delta, false, true);
                            return;
                        }
                    }
                }
            }
        }

        // Mirror of extendLeft for the end: a shrink puts a blank at the new end. Example: base 0,
        // length 60, delta -12 gives a blank at 48 with length 12, and the base does not move.
        Segment rightSegment = findPeerSegmentAtEndPoint();
        if (rightSegment != null) {
            if (delta < 0) {
                this.createBlankSegment(this.getBasePoint3f().x + this.getLength() + delta, -delta);
                this.setWantsToBeOnModule(false);
            } else {
                rightSegment.extendRight(subtractBlanksFromDifference(delta, false), true, true);
                super.extendRight(delta, false, false);
            }
        } else {
            super.extendRight(delta, false, true);
        }
    }

    @Override
    protected void extendLeft(float delta, SegmentBase validSegment) {
        // Growth, or any change on a segment that is not panel-mounted, uses the base behaviour; a
        // panel-mounted shrink leaves a blank where the segment was and resizes by the negative
        // delta.
        if (delta > 0 || !isPanelMounted()) {
            super.extendLeft(delta, validSegment);
        } else {
            this.createBlankSegment(this.getBasePoint3f().x, -delta);
            increaseSizeToTheLeft(delta, false);
        }
    }

    @Override
    protected void extendRight(float delta, SegmentBase validSegment) {
        if (delta > 0 || !isPanelMounted()) {
            super.extendRight(delta, validSegment);
        } else {
            // The blank starts at the new end, base x plus length plus the negative delta, and has
            // length -delta.
            float currentXBasePoint = this.getBasePoint3f().x;
            this.createBlankSegment(currentXBasePoint + this.getLength() + delta, -delta);
            increaseSizeToTheRight(delta, false);
        }
    }

    /**
     * The sub-iline supplies the new segment, which is attached before its position and length are
     * set; nothing happens without a sub-iline or when it returns null.
     */
    public void createBlankSegment(float currentXBasePoint, float newLength) {
        SubILineBaseInterface subBaseI = getMyParentSubILine();
        if (subBaseI != null) {
            SegmentBase newSegment = subBaseI.getNewSegment();
            if (newSegment != null) {
                subBaseI.addToTree((EntityObject) newSegment);
                newSegment.setBasePoint(currentXBasePoint, 0, 0);
                newSegment.setXDimension(newLength);
            }
        }
    }

    @Override
    public boolean isUserDeletable() {
        return false;
    }

    @Override
    public boolean isBlank() {
        // Blank means having no ILineWorksurfaceInterface child, so adding or removing the
        // worksurface toggles this without any other state.
        return getMyWorksurface() == null;
    }

    @Override
    public void addToCutSolution(Vector anItemSolution, Vector aVectorItemList, Solution aSolution,
            boolean shouldSkipAutoCounter) {
        // Only the child worksurface contributes to the cut solution; a blank segment adds nothing
        // and the segment itself is never added.
        ILineWorksurfaceInterface iLineWorksurfaceI = this.getMyWorksurface();
        if (iLineWorksurfaceI != null) {
            iLineWorksurfaceI.addToCutSolution(anItemSolution, aVectorItemList, aSolution,
                    shouldSkipAutoCounter);
        }
    }

    @Override
    public void setSizeToMatchCornerWorksurface(float cornerWorksurfaceSize, Rotation rotationFor2DView) {
        float currentSegmentLength = this.getLength();
        // Differences within 0.001 are ignored. Rotation equal to the 2D-view rotation means the
        // change is applied at the far end; otherwise the base point moves.
        if (!MathUtilities.isSameFloat(currentSegmentLength, cornerWorksurfaceSize, 0.001f)) {

            boolean changeFromRight = true;
            Rotation currentRotation = new Rotation(this.getRotationWorldSpace());
            if (currentRotation.equals(rotationFor2DView)) {
                changeFromRight = false;
            }

            // Growth by more than 4 first strips the children of segments in the range about to be
            // covered. Example: base 100, length 48, corner 60 with changeFromRight clears 88 to
            // 100; otherwise 148 to 160.
            if (currentSegmentLength < cornerWorksurfaceSize - 4.0f) {
                float changePoint = 0.0f;
                float endChangePoint = 0.0f;

                Point3f basePoint3f = this.getBasePoint3f();
                if (changeFromRight) {
                    changePoint = basePoint3f.x - (cornerWorksurfaceSize - currentSegmentLength);
                    endChangePoint = basePoint3f.x;
                } else {
                    changePoint = basePoint3f.x + currentSegmentLength;
                    endChangePoint = basePoint3f.x + cornerWorksurfaceSize;
                }

                SubILineBaseInterface subILineBaseI = this.getMyParentSubILine();
                if (subILineBaseI != null) {
                    List<? extends SegmentBase> segments = subILineBaseI.findSegments(changePoint, endChangePoint);
                    for (SegmentBase segment : segments) {
                        segment.destroyChildren();
                    }
                }
            }

            if (cornerWorksurfaceSize > currentSegmentLength + 4.0f) {
                checkLengthChange(cornerWorksurfaceSize, changeFromRight, false);
            }

            // Small differences of 4 or less skip the clearing, checkLengthChange and filler
            // steps, but the length is still hard-coded and the base may still move.
            this.systemTemporyHardCodeLength(cornerWorksurfaceSize);

            // A shrink of more than 4 adds a filler segment for the leftover. Example: base 100,
            // length 72, corner 60 with changeFromRight puts a 12-long filler at 100; otherwise at
            // 160.
            if (cornerWorksurfaceSize < currentSegmentLength - 4.0f) {
                SubILineBaseInterface subILineBaseI = this.getMyParentSubILine();
                if (subILineBaseI != null) {
                    SegmentBase extendSegment = subILineBaseI.getNewSegmentForSubILineSolve();
                    // The base point is read before any translation, so the filler positions use
                    // the original start.
                    Point3f basePoint3f = this.getBasePoint3f();
                    subILineBaseI.addToTree((EntityObject) extendSegment);
                    float xStartPoint = 0;
                    if (changeFromRight) {
                        xStartPoint = basePoint3f.x;
                    } else {
                        xStartPoint = basePoint3f.x + cornerWorksurfaceSize;
                    }
                    extendSegment.setBasePoint(xStartPoint, basePoint3f.y, basePoint3f.z);
                    extendSegment.setXDimension(currentSegmentLength - cornerWorksurfaceSize);
                    extendSegment.systemHardCodeLength(currentSegmentLength - cornerWorksurfaceSize);
                }
            }

            // With changeFromRight the base always moves by old minus new length: -12 when growing
            // 48 to 60, +12 when shrinking 72 to 60, so the far end stays fixed.
            if (changeFromRight) {

                translateBasePoint(currentSegmentLength - cornerWorksurfaceSize, 0, 0f, false);
            }
        }
    }

    @Override
    public Segment findPeerSegment() {
        ILineInterface iLineI = getMyParentILine();
        if (iLineI != null) {
            return iLineI.findPeerWallSegment(this);
        }

        return null;
    }

    @Override
    public Segment findPeerSegmentAtStartPoint() {
        ILineInterface iLineI = getMyParentILine();
        if (iLineI != null) {
            // Probes 2 units inside the start edge and asks the iline for the segment there in
            // relation to this sub-iline.
            float leftEdge = this.getBasePoint3f().x + 2f;
            return iLineI.findSegmentAtPoint(leftEdge, getMyParentSubILine());
        }
        return null;
    }

    @Override
    public Segment findPeerSegmentAtEndPoint() {
        ILineInterface iLineI = getMyParentILine();
        if (iLineI != null) {
            // Probes 2 units inside the end edge, the same way as the start probe.
            float rightEdge = this.getBasePoint3f().x + this.getLength() - 2f;
            return iLineI.findSegmentAtPoint(rightEdge, getMyParentSubILine());
        }
        return null;
    }

    @Override
    public String getDefaultLayerName() {
        return "Worksurface_Segment";
    }

    @Override
    public void destroy2DAsset() {
        // The grips have 2D and 3D assets separate from the segment, so each teardown and cut is
        // passed on to both of them.
        super.destroy2DAsset();
        leftWidthGrip.destroy2DAsset();
        rightWidthGrip.destroy2DAsset();
    }

    @Override
    public void cutFromTree2D() {
        super.cutFromTree2D();
        leftWidthGrip.cutFromTree2D();
        rightWidthGrip.cutFromTree2D();
    }

    @Override
    public void draw3DForProxyEntity(Group theParentNode, int aDisplayMode) {
        super.draw3DForProxyEntity(theParentNode, aDisplayMode);
    }

    @Override
    public void draw3D(Group aParentNode, int aDisplayMode) {
        // The dirty state is read before super.draw3D so the grips are drawn under the same state
        // the segment saw when the call began.
        boolean shouldDraw3D = isDirty(aDisplayMode);
        super.draw3D(aParentNode, aDisplayMode);
        if (shouldDraw3D) {
            leftWidthGrip.draw3D(aParentNode, aDisplayMode);
            rightWidthGrip.draw3D(aParentNode, aDisplayMode);
        }
    }

    @Override
    public void destroy3D() {
        super.destroy3D();
        leftWidthGrip.destroy3D();
        rightWidthGrip.destroy3D();
    }

    @Override
    public List<BasicAttributeGrip> getGrips() {
        // A new list on every call, left grip first; changes to it do not affect the segment.
        List<BasicAttributeGrip> aGripList = new LinkedList<BasicAttributeGrip>();
        aGripList.add(leftWidthGrip);
        aGripList.add(rightWidthGrip);
        return aGripList;
    }

    @Override
    public float getLengthIncludeFollowedBlankSegments() {
        return this.getLength() + getLengthOfFollowingBlankSegments();
    }

    /**
     * Needs a parent sub-iline. Segments are sorted by base x (equal x values overwrite each
     * other), those at or within 1 unit past this base are skipped, and blanks are summed until
     * the first non-blank. Example: this at 0, blanks at 48 (12) and 60 (24), worksurface at 84
     * gives 36.
     */
    public float getLengthOfFollowingBlankSegments() {
        float iLineLength = 0.0f;

        SubILineBaseInterface subILineBaseI = getMyParentSubILine();
        Map<Float, SegmentBase> segmentList = new TreeMap<Float, SegmentBase>();

        for (SegmentBase segment : subILineBaseI.getSegments()) {
            segmentList.put(segment.getBasePoint3f().x, segment);
        }

        float selectedSementBaseX = this.getBasePoint3f().x;
        Collection<Float> keys = segmentList.keySet();
        for (Float key : keys) {
            if (key > selectedSementBaseX + 1) {
                SegmentBase segment = segmentList.get(key);
                if (segment.isBlank()) {
                    iLineLength += segment.getLength();
                } else {
                    break;
                }
            }
        }
        return iLineLength;
    }

    @Override
    public float getLengthOfLeadingBlankSegments() {
        float iLineLength = 0.0f;

        SubILineBaseInterface subILineBaseI = getMyParentSubILine();
        Map<Float, SegmentBase> segmentList = new TreeMap<Float, SegmentBase>();

        for (SegmentBase segment : subILineBaseI.getSegments()) {
            // Keys are negated so ascending order visits the nearest left segment first; only
            // segments starting more than 0.01 before this base are counted, stopping at the first
            // non-blank.
            segmentList.put(-segment.getBasePoint3f().x, segment);
        }

        float selectedSementBaseX = this.getBasePoint3f().x;
        Collection<Float> keys = segmentList.keySet();
        for (Float key : keys) {
            if (-key < selectedSementBaseX - 0.01f) {
                SegmentBase segment = segmentList.get(key);
                if (segment.isBlank()) {
                    iLineLength += segment.getLength();
                } else {
                    break;
                }
            }
        }
        return iLineLength;
    }

    @Override
    public boolean is3DInteractive() {
        return false;
    }

    @Override
    public Collection<SupportEntityInterface> getNonPedSupports() {
        // Supports of BasicWorksurface children and support children of the segment itself are
        // gathered into one raw Vector.
        Collection nonPedSupports = new Vector();

        Iterator childIter = this.getChildren();
        while (childIter.hasNext()) {
            Object entity = childIter.next();
            if (entity instanceof BasicWorksurface) {
                nonPedSupports.addAll(((BasicWorksurface) entity).getNonPedSupports());
            }
            if (entity instanceof SupportEntityInterface) {
                nonPedSupports.add((SupportEntityInterface) entity);
            }
        }

        return nonPedSupports;

    }

    public String getSmallImageFile() {
        // Joins the icon path and file name; a missing attribute becomes the text null through
        // Java string concatenation.
        return getAttributeValueAsString("Option_Icon_Path")
                + getAttributeValueAsString("Option_Small_Icon_File");
    }

    @Override
    public void setWorksurfaceIntersectionsSelected(boolean selected) {
        // Both ends are set independently; ends without an intersection are skipped.
        WorksurfaceIntersection wsi = getWorksurfaceIntersectionAtStart();
        if (wsi != null) {
            wsi.setSelected(selected);
        }

        wsi = getWorksurfaceIntersectionAtEnd();
        if (wsi != null) {
            wsi.setSelected(selected);
        }
    }

    @Override
    public void handleWarnings() {
        // Warning 0146 is added before the base warnings and 0182 after them.
        WarningReason0146.addRequiredWarning(this);
        super.handleWarnings();
        WarningReason0182.addRequiredWarning(this);
    }

    /**
     * Returns the nearest BasicILine ancestor, or null when none exists on the parent chain.
     */
    public BasicILine getParentILine() {
        EntityObject parentEntity = this.getParentEntity();
        while (parentEntity != null) {
            if (parentEntity instanceof BasicILine) {
                return (BasicILine) parentEntity;
            }
            parentEntity = parentEntity.getParentEntity();
        }
        return null;
    }

    @Override
    protected void applyWarningOnParentTransformable(WarningReason aWarningReason) {
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void setBasePoint(float x, float y, float z) {
        super.setBasePoint(x, y, z);
    }

    public Object[] getNextAttribute(BasicAttributeGrip theChosenGrip) {
        return null;
    }

    public Object[] getPreveousAttribute(BasicAttributeGrip theChosenGrip) {
        return null;
    }

    @Override
    public boolean isSuppressedOrInvalid() {
        if (this.isSuppressed()) {
            return true;
        } else {
            ILineWorksurfaceInterface worksurfaceI = getMyWorksurface();
            if (worksurfaceI != null) {

                return worksurfaceI.isSuppressedOrInvalid();

            }
        }
        return false;
    }

    @Override
    public boolean isSuppressed() {
        // Reads only the cached flag, so its value depends on when the child solver last ran.
        return hasSuppressedWorksurface();
    }

    @Override
    public void mergeNeighborSegmentForCornerWorksurface(Rotation rotFor2DView) {
        SubILineBaseInterface subILineBaseI = getMyParentSubILine();
        if (subILineBaseI != null) {
            WorksurfaceSegment otherSeg = null;
            // The neighbour after is taken when the world rotation equals the view rotation,
            // otherwise the one before; it is cast to WorksurfaceSegment.
            Rotation currentRotation = new Rotation(this.getRotationWorldSpace());
            if (rotFor2DView.equals(currentRotation)) {
                otherSeg = (WorksurfaceSegment) subILineBaseI.getSegmentAfter(this);
            } else {
                otherSeg = (WorksurfaceSegment) subILineBaseI.getSegmentBefore(this);
            }

            if (otherSeg != null) {
                // Merges only when the combined length is within 1 of a standard length. Example
                // with [36, 48, 60]: 36 + 24 = 60 merges; 30 + 30 = 60 also merges.
                float combinedSegmentLength = this.getLength() + otherSeg.getLength();
                float optionalLength = this.getClosestStandardSegmentLengthForWorksurface(combinedSegmentLength);
                if (Math.abs(optionalLength - combinedSegmentLength) < 1.0f) {
                    merge(otherSeg);
                }
            }
        }
    }

    protected void merge(WorksurfaceSegment otherSegment) {
        // The merged segment starts at the smaller base x and takes the snapped combined length,
        // hard-coded before the dimension is set; the other segment is destroyed last. Both
        // segments are assumed to touch.
        float thisSegPosX = this.getBasePoint3f().x;
        float otherSegPosX = otherSegment.getBasePoint3f().x;
        float xDim = 0.0f;
        if (thisSegPosX < otherSegPosX) {
            xDim = thisSegPosX;
        } else {
            xDim = otherSegPosX;
        }
        float optimalLength = this.getClosestStandardSegmentLengthForWorksurface(this.getLength()
                + otherSegment.getLength());
        this.setBasePoint(xDim, this.getBasePoint3f().y, this.getBasePoint3f().z);
        this.systemHardCodeLength(optimalLength);
        this.setXDimension(optimalLength);
        otherSegment.destroy();
    }

    @Override
    public boolean isPanelMounted() {
        // Panel-mounted means the parent iline has panels; no iline means false.
        ILineInterface iLineI = getMyParentILine();
        if (iLineI != null) {
            return iLineI.hasPanels();
        }
        return false;
    }

    @Override
    public void pushLeftSegmentsLeft(float delta, boolean scheduleDownstreamIntersectionRebuild) {
        // Blanks absorb growth first. Example: delta 20 with 12 of leading blanks pushes
        // neighbours only 8. Negative pushes happen only when the segment is not panel-mounted,
        // and zero does nothing.
        if (delta > 0f) {
            delta = delta - this.getLengthOfLeadingBlankSegments();
            if (delta > 0) {
                super.pushLeftSegmentsLeft(delta, scheduleDownstreamIntersectionRebuild);
            }
        } else if (delta < 0f) {
            if (!isPanelMounted()) {
                super.pushLeftSegmentsLeft(delta, scheduleDownstreamIntersectionRebuild);
            }
        }
    }

    @Override
    public void pushRightSegmentsRight(float delta, boolean scheduleUpstreamIntersectionRebuild) {
        // Same rule as pushLeftSegmentsLeft, using the following blank run.
        if (delta > 0) {
            delta = delta - this.getLengthOfFollowingBlankSegments();
            if (delta > 0) {
                super.pushRightSegmentsRight(delta, scheduleUpstreamIntersectionRebuild);
            }
        } else if (delta < 0f) {
            if (!isPanelMounted()) {
                super.pushRightSegmentsRight(delta, scheduleUpstreamIntersectionRebuild);
            }
        }
    }

    @Override
    public String getEntityDescriptionInvalidTriggerWarningMessage() {
        return "worksurfaces";
    }

    public boolean isValidSupportWidth() {
        boolean isValid = true;

        // Although named largest, this is a running total of support depths. D supports and
        // supports whose option has no Base_SKU are left out. Example: two counted supports of 24
        // on a width of 36 total 48, which is invalid; no supports is valid.
        float largestSupportWidth = 0f;

        Collection<SupportEntityInterface> supports = this.getNonPedSupports();
        if (supports != null) {
            for (SupportEntityInterface supportEntity : supports) {

                boolean valid = true;

                // Skip D supports and supports without a base SKU
                if (supportEntity.isDSupport()
                        || !supportEntity.getCurrentOption().containsAttributeKey("Base_SKU")) {
                    valid = false;
                }

                if (valid) {
                    float supportWidth = supportEntity.getYDimension();
                    largestSupportWidth += supportWidth;
                }

            }
        }

        if (largestSupportWidth > this.getWidth()) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public boolean isOnModule() {
        boolean isOnModule = false;

        boolean foundStartLocation = false;
        boolean foundEndLocation = false;
        SubILineWorksurfaceInterface sub = (SubILineWorksurfaceInterface) getMyParentSubILine();
        if (sub != null) {
            ILineInterface parentILine = sub.getMyParentILine();
            if (parentILine != null) {
                if (parentILine.isHorizontallyMountedPanel()) {
                    return false;
                }
                for (Segment segment : parentILine.getSegments()) {
                    Point3f origin = new Point3f();
                    Point3f convertedOrigin = MathUtilities.convertSpaces(origin, (EntityObject) segment, this);

                    if (MathUtilities.isSameFloat(0f, convertedOrigin.x, 0.001f)) {
                        foundStartLocation = true;
                    }

                    if (MathUtilities.isSameFloat(this.getLength(),
                            convertedOrigin.x + segment.getLength(), 0.001f)) {
                        foundEndLocation = true;
                    }
                }
            }

        }

        if (foundStartLocation && foundEndLocation) {
            isOnModule = true;
        }

        return isOnModule;
    }

    @Override
    public Segment getPairPanelSegment() {
        Segment segment = null;

        ILineInterface iLineI = getMyParentILine();
        if (iLineI != null) {
            // Despite its name, myMiddlePoint is this segment's local origin in iline space; the
            // first panel whose origin shares its X within 0.001 is returned.
            Point3f myMiddlePoint = new Point3f();
            myMiddlePoint = MathUtilities.convertSpaces(myMiddlePoint, this, (EntityObject) iLineI);

            for (Segment aIleneSeg : iLineI.getSegments()) {

                Point3f onPanelPoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject) aIleneSeg,
                        (EntityObject) iLineI);
                if (MathUtilities.isSameFloat(onPanelPoint.x, myMiddlePoint.x, 0.001f)) {
                    segment = aIleneSeg;
                    break;
                }
            }
        }

        return segment;
    }

    public SegmentBase getNeighbourWorksurfaceSegment(boolean atStartPoint) {
        // A straight delegation kept as a separate entry point.
        SegmentBase iSegmentBase = getAdjacentSegmentFromParentSubILine(atStartPoint);

        return iSegmentBase;
    }

    public SegmentBase getAdjacentSegmentFromParentSubILine(boolean atStartPoint) {
        // Check the Non-panel segments existing in the sub Iline
        SubILineBaseInterface iSubIline = this.getMyParentSubILine();
        // Looks for a peer in the sub-iline first: for the start it needs a segment whose end
        // equals this base x, for the end a segment whose base equals this end, both within 0.001.
        float pointOfInterest = this.getBasePoint3f().x;
        if (!atStartPoint) {
            pointOfInterest = pointOfInterest + this.getLength();
        }
        if (iSubIline != null) {
            for (SegmentBase iSegment : iSubIline.getSegments()) {
                if (!iSegment.equals(this)) {
                    float otherOrignX = iSegment.getBasePoint3f().x;
                    if (atStartPoint) {
                        otherOrignX = otherOrignX + iSegment.getLength();
                    }
                    if (MathUtilities.isSameFloat(pointOfInterest, otherOrignX, 0.001f)) {
                        return iSegment;
                    }
                }
            }
        }

        // Check for Panel adjacent segment
        Segment panelSegment = this.getPairPanelSegment();
        if (panelSegment != null) {
            Segment adjacentPanel = panelSegment.getAdjacentSegment(atStartPoint);
            if (adjacentPanel != null) {

                // Falls back to the paired panel's neighbour. Side index 1 is used when the
                // rotations match and this is side B, or when they differ and this is side A;
                // otherwise index 0.
                boolean switchSide = false;
                ILineSide side = this.getSide();
                if (MathUtilities.isSameFloat(MathUtilities.normalizeRotation(this
                        .getRotationWorldSpace() - adjacentPanel.getRotationWorldSpace()), 0.0f, 0.1f)) {
                    if (side == ILineSide.B) {
                        switchSide = true;
                    }
                } else {
                    if (side == ILineSide.A) {
                        switchSide = true;
                    }
                }

                SegmentBase segment = adjacentPanel.getValidWorksurfaceSegment(switchSide ? 1 : 0);
                if (segment != null) {
                    return segment;
                }
            }
        }

        return null;
    }

    @Override
    public WorksurfaceInterface getPeerLiftWorksurface() {
        WorksurfaceInterface liftWorksurface = null;

        // For a suppressed segment, the start intersection's corner worksurface is returned
        // whenever a start intersection exists, even if that is null; the end is used only when
        // there is no start intersection.
        if (this.isSuppressed()) {
            WorksurfaceIntersection startWsi = getWorksurfaceIntersectionAtStart();
            WorksurfaceIntersection endWsi = getWorksurfaceIntersectionAtEnd();
            if (startWsi != null) {
                return startWsi.getChildCornerWorksurface();
            }

            if (liftWorksurface == null) {
                if (endWsi != null) {
                    return endWsi.getChildCornerWorksurface();
                }
            }
        } else {
            liftWorksurface = getMyPeerLiftWorksurface();
        }
        return liftWorksurface;
    }

    /**
     * Hook that returns this segment's own worksurface; getPeerLiftWorksurface uses it for
     * non-suppressed segments.
     */
    protected WorksurfaceInterface getMyPeerLiftWorksurface() {
        return getMyWorksurface();
    }

    @Override
    public String getWorksurfaceShape() {
        return this.getCurrentOption().getAttributeValueAsString("Worksurface_Shape");
    }

    @Override
    public Point3f getPairPanelSegmentCenter() {
        Segment segment = getPairPanelSegment();
        if (segment != null) {
            // Uses this segment's half length, converted from the paired panel's space into this
            // segment's space.
            return MathUtilities.convertSpaces(new Point3f(this.getXDimension() / 2.0f, 0f, 0f),
                    (EntityObject) segment, this);
        }

        return null;
    }

    @Override
    public Point3f getNeighbourWorksurfaceSegmentCenter(boolean atStartPoint) {
        SegmentBase segment = getNeighbourWorksurfaceSegment(atStartPoint);
        if (segment != null) {
            // Uses the neighbour's own half length, expressed in this segment's space; null
            // without a neighbour.
            return MathUtilities.convertSpaces(new Point3f(segment.getXDimension() / 2.0f, 0f, 0f),
                    (EntityObject) segment, this);
        }

        return null;
    }

    @Override
    public boolean isAllowedSelectAll() {
        return true;
    }

    @Override
    public void transferFieldsPreConvertProduct() {
        super.transferFieldsPreConvertProduct();

        // Both intents are overwritten on every call, with null for an end that has no
        // intersection.
        String startStyle = null;
        String endStyle = null;
        WorksurfaceIntersection wsiStart = this.getWorksurfaceIntersectionAtStart();
        WorksurfaceIntersection wsiEnd = this.getWorksurfaceIntersectionAtEnd();

        if (wsiStart != null) {
            startStyle = wsiStart.getAttributeValueAsString("Worksurface_Intersection_Style");
        }
        this.setStartWSIntersectionIntent(startStyle);

        if (wsiEnd != null) {
            endStyle = wsiEnd.getAttributeValueAsString("Worksurface_Intersection_Style");
        }
        this.setEndWSIntersectionIntent(endStyle);
    }

    public String getEndWSIntersectionIntent() {
        return endWSIntersectionIntent;
    }

    public void setEndWSIntersectionIntent(String endWSIntersectionIntent) {
        this.endWSIntersectionIntent = endWSIntersectionIntent;
    }

    public String getStartWSIntersectionIntent() {
        return startWSIntersectionIntent;
    }

    public void setStartWSIntersectionIntent(String startWSIntersectionIntent) {
        this.startWSIntersectionIntent = startWSIntersectionIntent;
    }

    @Override
    public String getWorksurfaceIntersectionIntent(BasicWorksurfaceIntersection aCaller) {
        // Compared by identity, so the caller must be the very instance the end lookup returns.
        if (this.getWorksurfaceIntersectionAtStart() == aCaller) {
            return startWSIntersectionIntent;
        } else {
            if (this.getWorksurfaceIntersectionAtEnd() == aCaller) {
                return endWSIntersectionIntent;
            }
        }
        return null;
    }

    @Override
    public void handleFlip() {
        // The segment's Hand attribute is flipped before the worksurface's own flip handling.
        this.flipHand();

        WorksurfaceInterface worksurface = this.getMyWorksurface();
        if (worksurface != null) {
            worksurface.handleFlip();
        }
    }

    private void flipHand() {
        // Swaps Right and Left ignoring case; any other value or a missing attribute is left
        // alone. A swapped value is marked confirmed and user-edited.
        String attr = this.getAttributeValueAsString("Hand");
        if (attr != null) {
            boolean flipped = false;
            if ("Right".equalsIgnoreCase(attr)) {
                createNewAttribute("Hand", "Left");
                flipped = true;
            } else if ("Left".equalsIgnoreCase(attr)) {
                createNewAttribute("Hand", "Right");
                flipped = true;
            }
            if (flipped) {
                Attribute hand = this.getAttributeObject("Hand");
                hand.setAlreadyConfirmed(true);
                hand.setEditedByUser(true);
            }
        }
    }

    public TreeSet<String> getWidthValues() {
        ILineWorksurfaceInterface iLineWorksurfaceI = getMyWorksurface();
        if (iLineWorksurfaceI != null) {
            // Cache key without the grip side. Among the type's options, those whose DepthA and
            // DepthB match the worksurface's values (a null value matches any) add their
            // Worksurface_WidthA. Returns null without a worksurface.
            String worksurfaceWidthA = iLineWorksurfaceI.getAttributeValueAsString("Worksurface_DepthA");
            String worksurfaceWidthB = iLineWorksurfaceI.getAttributeValueAsString("Worksurface_DepthB");
            String sUniqueId = iLineWorksurfaceI.getCurrentType().getId() + " A:" + worksurfaceWidthA + " B:"
                    + worksurfaceWidthB;
            TreeSet<String> validLengthsForConfig = possibleWidths.get(sUniqueId);
            if (validLengthsForConfig == null) {
                validLengthsForConfig = new TreeSet<String>();
                Iterator relevantOprions = iLineWorksurfaceI.getCurrentType().getPossibleOptionVector().iterator();
                while (relevantOprions.hasNext()) {
                    OptionObject currentOption = (OptionObject) relevantOprions.next();
                    String checkDepthA = currentOption.getAttributeValueAsString("Worksurface_WidthA");
                    String depthA = currentOption.getAttributeValueAsString("Worksurface_DepthA");
                    String depthB = currentOption.getAttributeValueAsString("Worksurface_DepthB");

                    if ((worksurfaceWidthA == null || worksurfaceWidthA.equals(depthA))
                            && (worksurfaceWidthB == null || worksurfaceWidthB.equals(depthB))) {
                        if (checkDepthA != null) {
                            validLengthsForConfig.add(checkDepthA);
                        }
                    }
                }

                possibleWidths.put(sUniqueId, validLengthsForConfig);
            }
            return validLengthsForConfig;

        }
        return null;
    }

    @Override
    public String getAttributeExplorerCategory() {
        return super.getAttributeExplorerCategory();
    }

    @Override
    public void addOnTheFlyAttribute() {
        super.addOnTheFlyAttribute();

        addOnTheFlyWorksurfaceWidthAttribute();
    }

    protected void addOnTheFlyWorksurfaceWidthAttribute() {
        // Replaces the shared world proxy's possible values with this segment's widths, then seeds
        // the attribute with the desired length; without the proxy nothing is added.
        OptionAttributeProxy aProxy = (OptionAttributeProxy) Solution.getWorldAttributeProxy()
                .get("OnTheFly_WorksurfaceWidth");
        if (aProxy != null) {
            aProxy.getPossibleValues().clear();

            if (getWidthValues() != null) {
                for (String widthValue : getWidthValues()) {
                    aProxy.addPossibleValue(widthValue);
                }
            }

            Attribute segmentLength = getDesiredSegmentLengthAttribute();
            if (segmentLength != null) {
                this.createNewAttribute("OnTheFly_WorksurfaceWidth", segmentLength.getValueAsString(),
                        false, false);
            }
        }
    }

    @Override
    public void removeOnTheFlyAttribute() {
        super.removeOnTheFlyAttribute();

        this.removeAttribute("OnTheFly_WorksurfaceWidth");
    }

    @Override
    public void setLocalVariables(String attributeKey) {
        super.setLocalVariables(attributeKey);

        // An edit to the on-the-fly width is routed through setWorksurfaceLength so it resizes
        // like a length change.
        if (attributeKey.equals("OnTheFly_WorksurfaceWidth")) {
            Attribute attr = this.getAttributeObject("OnTheFly_WorksurfaceWidth");
            if (attr != null) {
                setWorksurfaceLength(attr.getValueAsString());
            }
        }
    }

    @Override
    public void setWorksurfaceLength(String lengthValue) {
        // The resize logic in handleAttributeChange runs before the attribute value is stored.
        Attribute segmentLength = getDesiredSegmentLengthAttribute();
        if (segmentLength != null) {
            handleAttributeChange(segmentLength.getKey(), lengthValue);
            this.modifyAttributeValue(segmentLength.getKey(), lengthValue);
        }
    }

    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> list) {
        super.getOnTheFlyAttributes(list);

        // Adds whatever getAttributeObject returns, including null when the attribute was never
        // created.
        list.add(this.getAttributeObject("OnTheFly_WorksurfaceWidth"));
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public boolean isValidSegmentLength(float length) {
        // With a worksurface, only its possible lengths within 0.001 are valid; blank segments use
        // the base rule.
        ILineWorksurfaceInterface iLineWorksurfaceI = getMyWorksurface();
        if (iLineWorksurfaceI != null) {

            float[] validLengths = iLineWorksurfaceI.getPossibleLengths();
            for (int i = 0; i < validLengths.length; i++) {
                if (MathUtilities.isSameFloat(validLengths[i], length, 0.001f)) {
                    return true;
                }
            }

            return false;
        }

        return super.isValidSegmentLength(length);
    }

    @Override
    public float getClosestStandardSegmentLength(float inputLength) {

        // With a worksurface, the closest value comes from its possible lengths through
        // FloatUtility; otherwise the base rule applies.
        ILineWorksurfaceInterface iLineWorksurfaceI = getMyWorksurface();
        if (iLineWorksurfaceI != null) {
            float[] validLengths = iLineWorksurfaceI.getPossibleLengths();
            float closestLength = FloatUtility.getClosestFloatValueFromArray(inputLength, validLengths);
            return closestLength;
        }

        return super.getClosestStandardSegmentLength(inputLength);
    }

    @Override
    public void resetSupportType() {
        // Blank segments have nothing to reset.
        ILineWorksurfaceInterface iLineWorksurfaceI = getMyWorksurface();
        if (iLineWorksurfaceI != null) {
            iLineWorksurfaceI.resetSupportType();
        }
    }

    @Override
    public String getPropertyEditorCategoryDefault() {
        return "Worksurfaces";
    }

    @Override
    public float getWorksurfaceDefaultHeight() {
        // Defaults to 28 when the attribute is absent; a non-numeric value throws
        // NumberFormatException.
        float defaultwSHeight = 28.0f;

        String worksurfaceDefaultHeightAttrName = "WorksurfaceDefaultHeight";
        String defaultHeightValue = this.getAttributeValueAsString(worksurfaceDefaultHeightAttrName);
        if (defaultHeightValue != null) {
            defaultwSHeight = Float.parseFloat(defaultHeightValue);
        }

        return defaultwSHeight;
    }

    @Override
    public float getWorksurfaceASEHeight() {
        // Same pattern as the default height: 28 unless the attribute holds a number.
        float wsHeight = 28.0f;

        String worksurfaceASEHeightAttrName = "WorksurfaceASEHeight";
        String aseHeightValue = this.getAttributeValueAsString(worksurfaceASEHeightAttrName);
        if (aseHeightValue != null) {
            wsHeight = Float.parseFloat(aseHeightValue);
        }

        return wsHeight;
    }

    @Override
    protected void handleHardcodingAndModularityForInValidSegmentLength(float desiredSegmentLength,
            SubILineBaseInterface iLine) {
        // Suppressed segments skip the base handling of hard-coding and modularity for invalid
        // lengths.
        if (!this.isSuppressed()) {
            super.handleHardcodingAndModularityForInValidSegmentLength(desiredSegmentLength, iLine);
        }
    }

    @Override
    public float[] getSortedStandardSegmentSizeArray() {
        // Standard sizes come from the worksurface when present, otherwise from the base class.
        ILineWorksurfaceInterface iLineWorksurfaceI = getMyWorksurface();
        if (iLineWorksurfaceI != null) {
            return iLineWorksurfaceI.getPossibleLengths();
        }

        return super.getSortedStandardSegmentSizeArray();
    }

    @Override
    public Vector<String> getStickLengthValues() {

        // Without a worksurface, the first required child type whose entity class is assignable
        // from BasicWorksurface supplies every option's Worksurface_WidthA, with no depth filter.
        // TreeSet sorts strings as text, so "120" comes before "36". Returns null when nothing is
        // found.
        TreeSet<String> stickLengthValues = getWidthValues();
        if (stickLengthValues == null) {
            if (getMyWorksurface() == null) {
                List<RequiredChildTypeContainer> typeKeys = this.getCurrentOption().getTypeKeyList();
                Iterator<RequiredChildTypeContainer> typeKeysIter = typeKeys.iterator();

                while (typeKeysIter.hasNext()) {
                    RequiredChildTypeContainer aRequiredChildTypeContainer = typeKeysIter.next();
                    if (aRequiredChildTypeContainer.getEntityClass().isAssignableFrom(BasicWorksurface.class)) {
                        stickLengthValues = new TreeSet<String>();
                        Iterator relevantOprions = aRequiredChildTypeContainer.getType().getPossibleOptionVector()
                                .iterator();
                        while (relevantOprions.hasNext()) {
                            OptionObject currentOption = (OptionObject) relevantOprions.next();
                            String currentDeptha = currentOption.getAttributeValueAsString("Worksurface_WidthA");
                            if (currentDeptha != null) {
                                stickLengthValues.add(currentDeptha);
                            }
                        }
                        break;
                    }
                }
            }
        }

        if (stickLengthValues != null) {
            Vector<String> valuesVector = new Vector<String>();

            Iterator<String> itr = stickLengthValues.iterator();
            while (itr.hasNext()) {
                valuesVector.add(itr.next());
            }

            return valuesVector;
        }

        return null;
    }

    @Override
    public String getToolTip(Point3f worldPoint) {
        // Only a BasicWorksurface child supplies the tooltip; otherwise the base tooltip is used.
        ILineWorksurfaceInterface worksurface = this.getMyWorksurface();
        if (worksurface instanceof BasicWorksurface) {
            return ((BasicWorksurface) worksurface).getToolTip(worldPoint);
        }
        return super.getToolTip(worldPoint);
    }

}
