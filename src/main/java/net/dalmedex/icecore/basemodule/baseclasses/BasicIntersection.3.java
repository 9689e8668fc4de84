package net.dalmedex.icecore.basemodule.baseclasses;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.PostSubILineInterface;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.FixedWall;

public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable, GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface{


    public VectorWithUndo armVector = new VectorWithUndo();

    @Override
    public boolean overrideWallShouldBreakForWorksurfaces(ILineSide side, ILineInterface iLine) {
        // Overrides only with a centerline pullback, and only when no other wall lies on this
        // side.
        if (iLine.getCenterlinePullback() != null) {
            return getBreakingWorksurfaceILine(side, iLine) == null;
        }

        return false;
    }

    @Override
    public boolean worksurfacesShouldBreak(ILineSide side, ILineInterface iLine) {

        // With a centerline pullback, a 3-way intersection breaks worksurfaces only when a wall
        // lies on this side. Every other type always breaks them.
        if (iLine.getCenterlinePullback() != null) {
            return (getIntersectionType() != 3 || getBreakingWorksurfaceILine(side, iLine) != null);
        }

        // 120-degree intersections never break worksurfaces.
        if (is2Way120Intersection() || is3Way120Intersection()) {
            return false;
        }

        ILineInterface breakingWallSet = getBreakingWorksurfaceILine(side, iLine);

        //For intersections, we also need to check the other side
        if (breakingWallSet == null && wallShouldBreak(iLine)) {
            breakingWallSet = getBreakingWorksurfaceILine(side.getOppositeSide(), iLine);
        }

        if (breakingWallSet != null) {
            if (this instanceof DeskIntegrationIntersection || !iLine.hasPanels()) {
                return true;
            } else {
                return isOffModuleIntersection() || worksurfacesShouldBreak();
            }
        }

        return false;
    }

    /*
     * Hook for subclasses, used when the intersection's wall has panels and the intersection is on module.
     * Returns false by default.
     */
    public boolean worksurfacesShouldBreak() {
        return false;
    }

    @Override
    public ILineInterface getBreakingWorksurfaceILine(ILineSide side, ILineInterface iLine) {

        if (iLine == null) {
            return null;
        }

        for (IntersectionArmInterface arm : getExtendedArmVector()) {
            ILineInterface wallSet = arm.getWallSet();
            if (wallSet != null && wallSet != iLine) {
                float armRotationWorldSpace = arm.getWorldRotation();
                if (armRotationWorldSpace < iLine.getRotationWorldSpace()) {
                    armRotationWorldSpace += Math.toRadians(360);
                }
                // Side A takes arms whose rotation relative to the wall lies strictly between 180
                // and 359 degrees. Side B takes those strictly between 0 and 180. Arms running
                // along the wall (0 or 180) belong to neither side, and the first matching arm in
                // arm order wins.
                Rotation relativeArmRotation = new Rotation(arm.getWorldRotation() - iLine.getRotationWorldSpace());
                if (side == ILineSide.A) {
                    boolean test1 = relativeArmRotation.compareTo(new Rotation((float) Math.toRadians(180))) > 0;
                    boolean test2 = relativeArmRotation.compareTo(new Rotation((float) Math.toRadians(359))) < 0;
                    if (test1 && test2) {
                        return wallSet;
                    }
                } else {
                    boolean test1 = relativeArmRotation.compareTo(new Rotation((float) Math.toRadians(0))) > 0;
                    boolean test2 = relativeArmRotation.compareTo(new Rotation((float) Math.toRadians(180))) < 0;
                    if (test1 && test2) {
                        return wallSet;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean wallShouldBreak(ILineInterface iLine) {

        // Fixed walls, arch walls and snap-line intersections always break, whatever the
        // attributes say.
        if (iLine instanceof FixedWall || iLine instanceof ArchWallSet || intersectsWithSnapLine()) {
            return true;
        }


        if (hasOnlyBreakableSegment(getSegmentsFromIntersection())) {
            return true;
        } else {
            Attribute connectAttribute = getAttributeObject("IntersectionConnector");

            IntersectionArmInterface arm = getPullBackArm();
            // A non-breaking 3-way breaks only the pull-back arm's wall. Every other wall stays
            // whole.
            if (getIntersectionType() == 3 && !isBreakingIntersection(connectAttribute, arm) && arm != null && !arm.getWallSet().equals(iLine)) {
                return false;
            } else if (getIntersectionType() == 4 && !isBreakingIntersection(connectAttribute, arm)) {
                Attribute breakWalls = getAttributeObject("WallToBreak");
                if (breakWalls != null) {
                    String breakString = breakWalls.getValueAsString();
                    // WallToBreak chooses one wall pair. "AB Wall" breaks only the zero arm's wall
                    // and "CD Wall" only the 270 arm's wall. Any other value falls through to
                    // true.
                    if (breakString.equalsIgnoreCase("AB Wall") && !getZeroArm().getWallSet().equals(iLine)) {
                        return false;
                    } else if (breakString.equalsIgnoreCase("CD Wall") && !get270Arm().getWallSet().equals(iLine)) {
                        return false;
                    }
                } else {
                    //Decide which walls (arms) break.
                    if (arm.getWallSet() != iLine) {
                        return false;
                    } else {
                        Vector vec = getArmsForWall(iLine);
                        Object subWall = null;
                        SubILineInterface subILine = null;
                        AbstractFrame frame = null;
                        int count = 0;
                        for (IntersectionArmInterface aVec : (Vector<IntersectionArmInterface>) vec) {
                            Segment segment = aVec.getSegment();
                            if (segment != null) {
                                frame = segment.getFirstFrameStructureChild();
                            }
                            if (frame != null && !frame.isCenterPane()) {
                                count++;
                            }
                        }
                        // The pull-back wall stays unbroken when every one of its arms has a first
                        // frame that is not a centre pane. A wall with no arms gives 0 == 0 and
                        // also stays unbroken.
                        if (count == vec.size()) {
                            return false;
                        }

                    }

                }
            }
            return true;
        }
    }

    protected boolean isBreakingIntersection(Attribute connectAttribute) {
        return isBreakingIntersection(connectAttribute, null);
    }

    /**
     * A connector value in breakableIntersections, matched ignoring case, makes the intersection
     * breaking for every arm. Otherwise only arms listed in NonBreakingArms are non-breaking. With
     * no attribute and no arm, the result is true.
     */
    protected boolean isBreakingIntersection(Attribute connectAttribute, IntersectionArmInterface arm) {
        if (connectAttribute != null) {
            for (int i = 0; i < breakableIntersections.length; i++) {
                if (connectAttribute.getValueAsString().equalsIgnoreCase(breakableIntersections[i])) {
                    return true;
                }
            }
        }
        if (arm != null) {
            String nonBreakingArmNameDelimited = getAttributeValueAsString("NonBreakingArms");
            //Numbers are 1 based!
            if (nonBreakingArmNameDelimited != null && nonBreakingArmNameDelimited.indexOf(getArmIndex(arm) + "") != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indices are 1-based to match NonBreakingArms. An arm matches by the same segment and a world
     * rotation within 0.001 rad. Returns -1 when no arm matches.
     */
    private int getArmIndex(IntersectionArmInterface arm) {
        for (int i = 1; i < getArmVector().size() + 1; i++) {
            IntersectionArmInterface notNonBreakingArm = getArmAtIndex(i);
            if (notNonBreakingArm.getSegment() == arm.getSegment() && MathUtilities.isSameFloat(notNonBreakingArm.getWorldRotation(), arm.getWorldRotation(), 0.001f)) {
                return i;
            }
        }
        return -1;
    }

    private static final String[] breakableIntersections = {"Spandrel", "Menage", "Stealth Menage", "Swinger", "Custom Post", "Dual Quirk", "Monogamy"};


    /**
     * Subclasses pass an instance of their own class so the shared state is copied into it.
     */
    public BasicIntersection buildClone(BasicIntersection toReturn) {
        super.buildClone(toReturn);

        return toReturn;
    }

    @Override
    public Object clone() {
        return buildClone(new BasicIntersection(getId(), currentType, currentOption));
    }

    /**
     * get wall heights that the intersection is on.
     */
    public float getWallSetHeight() {
        // Returns -1 when no arm has a wall set.
        float height = -1;
        for (IntersectionArmInterface arm : getArmVector()) {
            ILineInterface wallSet = arm.getWallSet();
            if (wallSet != null && wallSet.getHeight() > height) {
                height = wallSet.getHeight();
            }
        }
        return height;
    }

    /**
     * Get the heights of the adjacent sub walls.
     *
     * @return tallest height of walls that intersection sits on
     */
    @Override
    public float getTallestAdjacentSubWallHeight() {
        // Returns -1 when no arm has a sub wall.
        float height = -1;
        for (IntersectionArmInterface arm : (VectorWithUndo<IntersectionArmInterface>) armVector) {
            SubILineInterface subWall = arm.getSubWall();
            if (subWall != null && subWall.getHeight() > height) {
                height = subWall.getHeight();
            }
        }
        return height;
    }

    protected boolean isAllowMultiplePost() {
        return false;
    }

    public void validateChildPost() {
        // Type 1 posts get their end-trim hi/lo attribute before the post strategy below runs.
        // Exactly one of the three strategies then applies.
        if (getIntersectionType() == 1) {
            PostSubILineInterface postSubILine = getPostSubILineChild();
            if (postSubILine != null) {
                Iterator<BasicPost> iterator = postSubILine.getAllChildrenPosts().iterator();
                while (iterator.hasNext()) {
                    BasicPost basicPost = iterator.next();
                    basicPost.setHiLoAttributeForEndTrim();
                }
            }
        }

        if (is2Way180NoPullbackPanelIntersection()) {
            validateChildFor2Way180NoPullbackPanelIntersection();
        } else if (isAllowMultiplePost()) {
            validateExtraPost();
        } else {
            validateSinglePost();
        }
    }


    protected void validateChildFor2Way180NoPullbackPanelIntersection() {
        Vector armVector = getArmVector();

        // Only exactly two arms, each with a segment, are handled. Anything else leaves the
        // children unchanged.
        if (armVector.size() != 2) {
            return;
        }

        IntersectionArmInterface arm1 = (IntersectionArmInterface) armVector.get(0);
        IntersectionArmInterface arm2 = (IntersectionArmInterface) armVector.get(1);

        Segment segment1 = arm1.getSegment();
        Segment segment2 = arm2.getSegment();

        if (segment1 == null || segment2 == null) {
            return;
        }

        float segment1Height = segment1.getHeight();
        float segment2Height = segment2.getHeight();

        BasicPost basicPost;

        //if two segments have same height, no need to have post
        if (MathUtilities.isSameFloat(segment1Height, segment2Height, .5f)) {
            LinkedList<EntityObject> children = new LinkedList<EntityObject>();
            for (Iterator<EntityObject> iterator = getChildrenVector().iterator(); iterator.hasNext(); ) {
                EntityObject entityObject = iterator.next();
                if (entityObject instanceof BasicPost) {
                    children.add(entityObject);
                }
            }

            while (children.size() > 0) {
                EntityObject entityObject = children.remove();
                entityObject.destroy();
            }
        } else {

            basicPost = (BasicPost) getChildByInterface(BasicPost.class);

            if (basicPost == null) {
                // With no existing post, one is built from the first required child type that is a
                // BasicPost. If the option lists none, nothing is placed.
                for (Iterator iterator = getCurrentOption().getTypeKeyList().iterator(); iterator.hasNext(); ) {
                    RequiredChildTypeContainer reqChildTypeContainer = (RequiredChildTypeContainer) iterator.next();

                    if (!BasicPost.class.isAssignableFrom(reqChildTypeContainer.getEntityClass()))
                        continue;

                    TypeObject typeObject = reqChildTypeContainer.getType();
                    basicPost = (BasicPost) getTypeableEntityInstance("", typeObject, typeObject.getDefaultOption());
                    break;
                }
            }
            if (basicPost == null) {
                return;
            }

            // The post fills the gap above the shorter segment. For example, heights 60 and 72
            // give a base at z 60 and a Z dimension of 12. It takes the rotation of the shorter
            // segment's arm.
            float height = segment1Height;

            if (segment1Height > segment2Height) {
                height = segment2Height;
            }

            basicPost.setBasePoint(0, 0, height);

            float gapHeight = Math.abs(segment1Height - segment2Height);
            basicPost.setZDimension(gapHeight);

            float zOffset = 0;

            float rotationToUse;
            if (segment1Height > segment2Height) {
                rotationToUse = arm2.getWorldRotation();
            } else {
                rotationToUse = arm1.getWorldRotation();
            }
            basicPost.setRotation(convertRotationToLocal(rotationToUse));

            // The system indicator always comes from the second arm's segment, whichever segment
            // is taller.
            setPostSystemIndicator(basicPost, segment2);

            basicPost.setHiLoAttribute();
            addToTree(basicPost);
        }
    }

    protected void validateSinglePost() {
        PostSubILineInterface postSubILine = getPostSubILineChild();
        if (postSubILine != null) {
            Iterator<BasicPost> iterator = postSubILine.getAllChildrenPosts().iterator();
            while (iterator.hasNext()) {
                BasicPost basicPost = iterator.next();
                // Every post is first marked "Post Assembly" and is re-marked "Universal Post"
                // below only for special 180s or mixed heights.
                setPostSystemIndicator(basicPost, "Post Assembly");
            }
        }
        // Every child type with a minimum of 0 is destroyed here, before covers and the top cap
        // are validated. Those validators therefore start with no optional children.
        deleteUnUsedConnectorKit();

        Vector sortedSegments = getSortedSegmentByHeight();
        if (isSpecial2Way180Intersection() || !allSegmentsSameHeight(sortedSegments)) {

            if (postSubILine != null) {
                Iterator<BasicPost> iterator = postSubILine.getAllChildrenPosts().iterator();
                while (iterator.hasNext()) {
                    BasicPost basicPost = iterator.next();
                    setPostSystemIndicator(basicPost, "Universal Post");
                }
            }

            validatePostCovers(sortedSegments);
        }

        if (shouldAlwaysValidatePostTopCap() || isSpecial2Way180Intersection() || !allSegmentsSameHeight(sortedSegments)) {
            validatePostTopCap(sortedSegments);
        }
    }

    /**
     * By default the top cap is not validated when all segments are the same height.
     */
    protected boolean shouldAlwaysValidatePostTopCap() {
        return false;
    }

    protected void validatePostCovers(Vector<Segment> sortedSegments) {
    }

    protected void validatePostTopCap(Vector<Segment> sortedSegments) {
    }

    protected boolean allSegmentsSameHeight(Vector<Segment> sortedSegments) {
        // This relies on the vector being sorted by height, so only the first and last need
        // comparing. An empty vector counts as the same height.
        if (sortedSegments.size() == 0 || MathUtilities.isSameFloat(sortedSegments.firstElement().getHeight(), sortedSegments.lastElement().getHeight(), 0.001f)) {
            return true;
        }
        return false;
    }

    public boolean isSpecial2Way180Intersection() {
        return false;
    }

    protected boolean is2Way180NoPullbackPanelIntersection() {
        return false;
    }

    public boolean is2Way180NoPullbackIntersection() {
        Vector armVector = getArmVector();


        if (getIntersectionType() != 2 || armVector.size() != 2) {
            return false;
        }

        float armOneRotation = ((BasicIntersectionArm) (armVector.get(0))).getWorldRotation();
        float armTwoRotation = ((BasicIntersectionArm) (armVector.get(1))).getWorldRotation();
        // The arms must be π apart, either way round, and both pullbacks must be zero within 1e-5.
        if (Rotation.isSameRotation(armOneRotation + (float) Math.PI, armTwoRotation) || Rotation.isSameRotation(armTwoRotation + (float) Math.PI, armOneRotation)) {
            return (MathUtilities.isSameFloat(((BasicIntersectionArm) (armVector.get(0))).getPullBack(), 0, .00001f) &&
                    MathUtilities.isSameFloat(((BasicIntersectionArm) (armVector.get(1))).getPullBack(), 0, .00001f));
        }
        return false;
    }

    @Override
    public boolean is2Way120Intersection() {
        Vector armVector = getArmVector();

        if (getIntersectionType() != 2 || armVector.size() != 2) {
            return false;
        }

        BasicIntersectionArm arm1 = (BasicIntersectionArm) (armVector.get(0));
        BasicIntersectionArm arm2 = (BasicIntersectionArm) (armVector.get(1));
        float armOneRotation = arm1.getWorldRotation();
        float armTwoRotation = arm2.getWorldRotation();
        // 2.0943952 is 2π/3 radians, 120 degrees, tested in both directions between the arms.
        if (Rotation.isSameRotation(armOneRotation + 2.0943952F, armTwoRotation) || Rotation.isSameRotation(armTwoRotation + 2.0943952F, armOneRotation)) {
            return true;
        }
        return false;
    }

    public boolean is2Way135Intersection() {
        Vector armVector = getArmVector();

        if (getIntersectionType() != 2 || armVector.size() != 2) {
            return false;
        }

        BasicIntersectionArm arm1 = (BasicIntersectionArm) (armVector.get(0));
        BasicIntersectionArm arm2 = (BasicIntersectionArm) (armVector.get(1));
        float armOneRotation = arm1.getWorldRotation();
        float armTwoRotation = arm2.getWorldRotation();
        // 3π/4 radians is 135 degrees, tested in both directions.
        if (Rotation.isSameRotation(armOneRotation + (float) (3 * Math.PI / 4), armTwoRotation) || Rotation.isSameRotation(armTwoRotation + (float) (3 * Math.PI / 4), armOneRotation)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean is3Way120Intersection() {
        Vector armVector = getArmVector();

        if (getIntersectionType() != 3 || armVector.size() != 3) {
            return false;
        }

        float rotationArray[] = new float[3];

        BasicIntersectionArm arm1 = (BasicIntersectionArm) (armVector.get(0));
        BasicIntersectionArm arm2 = (BasicIntersectionArm) (armVector.get(1));
        BasicIntersectionArm arm3 = (BasicIntersectionArm) (armVector.get(2));
        rotationArray[0] = MathUtilities.normalizeRotation(arm1.getWorldRotation());
        rotationArray[1] = MathUtilities.normalizeRotation(arm2.getWorldRotation());
        rotationArray[2] = MathUtilities.normalizeRotation(arm3.getWorldRotation());
        // The rotations are normalized and sorted, and each neighbour must be 120 degrees on,
        // including the wrap from last to first. For example, 0.1, 2.19 and 4.29 pass.
        Arrays.sort(rotationArray);
        if (Rotation.isSameRotation(rotationArray[0] + 2.0943952F, rotationArray[1]) && Rotation.isSameRotation(rotationArray[1] + 2.0943952F, rotationArray[2]) &&
                Rotation.isSameRotation(rotationArray[2] + 2.0943952F, rotationArray[0])) {
            return true;
        }
        return false;
    }

    private void validateExtraPost() {
        Vector segmentVector = getSortedSegmentByHeight();
        PostSubILineInterface postSubILine = getPostSubILineChild();
        if (postSubILine != null) {
            Segment[] segmentArray = new Segment[segmentVector.size()];
            Iterator<BasicPost> iterator = postSubILine.getAllChildrenPosts().iterator();
            while (iterator.hasNext()) {
                BasicPost basicPost = iterator.next();
                setPostSystemIndicator(basicPost, (Segment[]) segmentVector.toArray(segmentArray));
            }
        }
        // Existing posts for keys 1, 2, 3 and 18 come back in this map. The 2/3/4-way validators
        // remove the ones they reuse, and whatever is left is destroyed below. When the
        // intersection type does not match the segment count, every one of them is destroyed.
        Map<Integer, TypeableEntity> returnContainer = getPostTypes(1, 2, 3, 18);
        if (getIntersectionType() == 2 && segmentVector.size() == 2) {
            validate2WayExtraConnectorKitsForHiLo(returnContainer, (Segment) segmentVector.get(0), (Segment) segmentVector.get(1));
        } else if (getIntersectionType() == 3 && segmentVector.size() == 3) {
            validate3WayExtraConnectorKitsForHiLo(returnContainer, (Segment) segmentVector.get(0),
                    (Segment) segmentVector.get(1), (Segment) segmentVector.get(2));
        } else if (getIntersectionType() == 4 && segmentVector.size() == 4) {
            validate4WayExtraConnectorKitsForHiLo(returnContainer, (Segment) segmentVector.get(0),
                    (Segment) segmentVector.get(1), (Segment) segmentVector.get(2), (Segment) segmentVector.get(3));
        }
        Iterator<TypeableEntity> iterator = returnContainer.values().iterator();
        while (iterator.hasNext()) {
            TypeableEntity removedPost = iterator.next();
            removedPost.destroy();
        }
    }

    @Override
    public Segment getShortestSegment() {
        Segment shortestSegment = null;
        Vector segmentVector = getSortedSegmentByHeight();
        if (segmentVector != null && segmentVector.size() > 0) {
            // The vector is sorted ascending, so the first is the shortest and the last the
            // tallest. Returns null when there are no segments.
            shortestSegment = (Segment) segmentVector.firstElement();
        }
        return shortestSegment;
    }

    @Override
    public Segment getTallestSegment() {
        Segment tallestSegment = null;
        Vector segmentVector = getSortedSegmentByHeight();
        if (segmentVector != null && segmentVector.size() > 0) {
            tallestSegment = (Segment) segmentVector.lastElement();
        }
        return tallestSegment;
    }

    @Override
    public Vector<Float> getTallestArmRotations() {
        // Starting at 0 means only segments taller than 0 raise the maximum. Several arms can tie,
        // and each rotation is relative to the intersection and normalized.
        float tallestSegmentHeight = 0;
        Vector<Float> taIlestArmRotation = new Vector<Float>();
        Iterator<BasicIntersectionArm> iterator = ((Vector<BasicIntersectionArm>) (Vector) getArmVector()).iterator();
        while (iterator.hasNext()) {
            BasicIntersectionArm basicIntersectionArm = iterator.next();
            Segment segment = basicIntersectionArm.getSegment();
            if (segment != null && segment.getHeight() > tallestSegmentHeight) {
                tallestSegmentHeight = segment.getHeight();
            }
        }

        iterator = ((Vector<BasicIntersectionArm>) (Vector) getArmVector()).iterator();
        while (iterator.hasNext()) {
            BasicIntersectionArm basicIntersectionArm = iterator.next();
            Segment segment = basicIntersectionArm.getSegment();
            if (segment != null && MathUtilities.isSameFloat(segment.getHeight(), tallestSegmentHeight, 0.001f)) {
                taIlestArmRotation.add(MathUtilities.normalizeRotation(basicIntersectionArm.getWorldRotation() - getRotationWorldSpace()));
            }
        }
        return taIlestArmRotation;
    }

    protected void deleteUnUsedConnectorKit() {
        Iterator<EntityObject> iterator;
        for (Iterator iterator1 = getCurrentOption().getTypeKeyList().iterator(); iterator1.hasNext(); ) {
            RequiredChildTypeContainer requiredChildTypeContainer = (RequiredChildTypeContainer) iterator1.next();
            if (0 == requiredChildTypeContainer.getMinimum()) {
                // getAllChildrenByType returns an iterator over a new vector, so destroying
                // children does not disturb this loop.
                iterator = getAllChildrenByType(requiredChildTypeContainer.getType());
                while (iterator.hasNext()) {
                    EntityObject entityObject = (EntityObject) iterator.next();
                    entityObject.destroy();
                }
            }
        }
    }

    protected Iterator getAllChildrenByType(TypeObject typeObject) {
        Vector<EntityObject> childrenOfType = new Vector<EntityObject>();
        Iterator<EntityObject> children = getChildren();
        EntityObject child;
        while (children.hasNext()) {
            child = children.next();
            if (child instanceof TypeableEntity && ((TypeableEntity) child).getCurrentType() == typeObject) {
                childrenOfType.add(child);
            }
        }
        return childrenOfType.iterator();
    }

    private void validate2WayExtraConnectorKitsForHiLo(Map<Integer, TypeableEntity> returnContainer, Segment segmentA, Segment segmentB) {
        // segmentA is the shorter one because the vector is sorted by height. For example, heights
        // 30 and 42 put the post at z 30 with a Z dimension of 12. Within 0.5 no post is claimed,
        // so key 1 is destroyed by the caller.
        float heightClearance = segmentB.getHeight() - segmentA.getHeight();
        if (!MathUtilities.isSameFloat(heightClearance, 0.0f, 0.5f)) {

            float postZDimension = heightClearance;
            float postZOffset = segmentA.getHeight();

            float postRotation = 0f;
            IntersectionArmInterface arm = getArmForSegment(segmentB);
            if (arm != null) {
                // The post faces opposite to the taller segment's arm. It falls back to 0 when
                // that segment has no arm.
                postRotation = arm.getWorldRotation() + (float) Math.PI;
            }
            float rotationOffset = 0;

            Point3f basePoint = segmentB.validateBasePointFor2WayExtraConnectorKitsForHiLoValidation(this, new Point3f());


            doExtraValidationFor2WayConnectorsHiLowValidation(returnContainer, segmentB, postZDimension, postZOffset, postRotation, basePoint);
        }
    }

    protected void doExtraValidationFor2WayConnectorsHiLowValidation(Map<Integer, TypeableEntity> returnContainer, Segment segmentB, float postZDimension, float postZOffset, float postRotation, Point3f basePoint) {
        // Removing key 1 keeps the caller's cleanup loop from destroying the reused post. A new
        // post is created only when none existed. A post that is not a BasicPost is left
        // untouched.
        TypeableEntity post = returnContainer.remove(1);
        if (post == null) {
            post = createNewExtraPost(1);
        }
        if (post instanceof BasicPost) {
            BasicPost basicPost = (BasicPost) post;
            basicPost.setBasePoint(basePoint.x, basePoint.y, postZOffset);
            basicPost.setRotation(convertRotationToLocal(postRotation));
            basicPost.setZDimension(postZDimension);
            setPostSystemIndicator(basicPost, segmentB);
            basicPost.setHiLoAttribute();
            addToTree(basicPost);
        }
    }
}
