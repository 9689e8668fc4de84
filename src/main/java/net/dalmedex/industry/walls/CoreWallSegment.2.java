package net.dalmedex.industry.walls;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.archwall.ArchSegment;
import net.lanmerex.icelib.archwall.ArchSubWall;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.QuoteImageUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.doors.GenericDoorHardware;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.doors.GenericDoorTrack;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;

/**
 * Draws a part of a wall between its start point and end point. Converts into a framestructure, if
 * being used as a glass wall structure.
 */
public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface, Measureable, InfoPaintable, ILineChildrenInterface,
        ElevationPaintable, PlanDetailPaintable, AutoDimensionable, SegmentInterface, StyleEditableSegment, ModularityReportable, DoorInterface,
        AttributeExplorerChangeListener, Flippable, BasicAttributeGrippable, CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent,
        ICEcycleSizeable, PlanTagDrawer {

    public static final SolutionSetting DEFAULT_SOLUTION_SETTING = new SolutionSetting();
    public static final SolutionSetting NOTILE_SOLUTION_SETTING = new SolutionSetting();
    public static String[] doorConfigurationType;

    private BasicAttributeGrip leftWidthGrip = null;
    private BasicAttributeGrip rightWidthGrip = null;

    /**
     * The flip state last seen by isSideChanged.
     */
    boolean hasFlipped = false;
    private boolean inserting = false;

    /**
     * -1 means the door configuration was not loaded from doorSwingOrSlideType.
     */
    public int oldSwingSlideTypeUpgradeType = -1;

    @Override
    public String getLockingHardwareType() {
        // Returns null when there is no frame structure, active door tile or hardware.
        GenericDoorTileInterface parentDoorTile = getActiveDoorTile();
        if (parentDoorTile != null) {
            GenericDoorHardware hardware = parentDoorTile.getDoorHardware();
            if (hardware != null) {
                return hardware.getLockingHardwareType();
            }
        }
        return null;
    }

    public GenericDoorTileInterface getActiveDoorTile() {
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();
        if (fs != null) {
            return fs.getActiveDoorTile();
        } else {
            return null;
        }
    }

    @Override
    public void recreateFrameStructure() {
        if (isNoFrame()) {
            deleteChildFrame();
        } else {
            CoreFrameStructureInterface fs = createFrameStructure();
            if (fs != null) {
                fs.confirmReflectiveDefaults(false);

                CoreFrameStructureInterface oldFs = getFirstFrameStructureChild();
                Vector oldSelection = new Vector();
                // On a style change the new frame keeps its own defaults and the selection is not
                // carried over, so oldSelection stays empty and getSelectionBack does nothing.
                if ((oldFs != null) && !isStyleAttributeChanged()) {
                    oldFs.transferAttributes((EntityObject) fs);
                    oldSelection = oldFs.transferSelection((EntityObject) fs, oldSelection);
                }
                // The old frame is deleted only after its attributes and selection have been
                // copied, because deletion ends access to them.
                deleteChildFrame();

                addToTree((EntityObject) fs);
                fs.calculateSpaceIncludeChildren();
                fs.setModified(true);
                getSelectionBack(oldSelection);
            }
        }

        // Tracks are flagged on the neighbours only, but hangers on the neighbours plus this
        // segment. getAdjacentSegments builds a fresh list on each call, so adding this to the
        // second list leaves the first unchanged. A barn door can appear twice; setting the flag
        // twice does no harm.
        modifyTrack(getAdjacentSegments());
        List<SegmentInterface> segments = getAdjacentSegments();
        segments.add(this);
        modifyHangers(segments);
    }

    public void modifyTrack(List<SegmentInterface> segments) {
        List<GenericDoorTrack> tracks = getBarnDoorTracks(segments);
        for (GenericDoorTrack track : tracks) {
            track.setTrackModified(true);
        }
    }

    @Override
    public void modifyHangers(List<SegmentInterface> segments) {
        List<GenericDoorTrack> tracks = getBarnDoorTracks(segments);
        for (GenericDoorTrack track : tracks) {
            track.setHangersModified(true);
        }
    }

    public List<GenericDoorTrack> getBarnDoorTracks(List<SegmentInterface> targets) {
        List<GenericDoorTrack> result = new LinkedList<GenericDoorTrack>();
        for (SegmentInterface segment : targets) {
            if (segment.isBarnDoor()) {
                // Every barn door segment must have a frame structure child, because its tracks
                // are read from it without a check.
                result.addAll(segment.getFirstFrameStructureChild().getGenericBarnDoorTracks());
            }
        }
        return result;
    }

    public List<GenericDoorTrack> getBarnDoorTracks() {
        List<SegmentInterface> arrayList = new LinkedList<SegmentInterface>();
        arrayList.add(this);
        return getBarnDoorTracks(arrayList);
    }

    @Override
    public List<SegmentInterface> getAdjacentSegments() {
        List<SegmentInterface> result = new LinkedList<SegmentInterface>();

        SegmentInterface leftSeg = getAdjacentSegment(true);
        SegmentInterface rightSeg = getAdjacentSegment(false);

        if (leftSeg != null) {
            result.add(leftSeg);
        }
        if (rightSeg != null) {
            result.add(rightSeg);
        }

        AbstractSubWall sw = getParentSubWall();
        if (sw != null) {
            // also include every barn door segment of the parent subwall
            for (AbstractWallSegment seg : sw.getSegments()) {
                if (seg.isBarnDoor()) {
                    result.add(seg);
                }
            }
        }
        return result;
    }

    @Override
    public AbstractWallSegment getAdjacentSegmentFromParentSubwall(boolean left) {
        AbstractWallSegment newAdjacentSegment;

        AbstractSubWall subWall = getParentSubWall();
        // A left neighbour is one whose right end touches this segment's start x. A right
        // neighbour is one whose start x touches this segment's end. For example, with x = 48 and
        // length 24, the left match ends at 48 and the right match starts at 72, each within 0.01.
        float thisTestPoint = getBasePoint3f().x; // we grab left anyway
        if (!left) {
            thisTestPoint += getLength(); // use the right side
        }

        if (subWall != null) {
            for (AbstractWallSegment sp : subWall.getSegments()) {
                if (!sp.equals(this)) // look for segments other than this
                {
                    float segTestPoint = sp.getBasePoint3f().x;
                    if (left) {
                        segTestPoint += sp.getLength(); // use sp's OTHER side
                    }

                    if (MathUtilities.isSameFloat(thisTestPoint, segTestPoint, 0.01f)) {
                        newAdjacentSegment = sp;
                        return newAdjacentSegment;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public SegmentInterface getAdjacentSegmentsCrossSubwall(boolean atStart) {
        AbstractIntersectionArm oppositeArm = getOppositeArm(atStart);
        SegmentInterface newAdjacentSegment = null;

        // An opposite arm that holds this same segment is not a neighbour.
        if (oppositeArm != null && oppositeArm.getSegment() != this) {
            newAdjacentSegment = oppositeArm.getSegment();
        } // else segment is null...
        return newAdjacentSegment;
    }

    @Override
    public AbstractIntersectionArm getOppositeArm(boolean atStart) {
        AbstractSubWall subWall = getParentSubWall();
        AbstractIntersectionArm arm = null;
        if (subWall != null) {
            AbstractIntersection anchor = null;
            if (atStart) {
                anchor = subWall.getStartIntersection();
            } else {
                anchor = subWall.getEndIntersection();
            }

            if (anchor != null) {
                int myArm = anchor.getArmForSegment(this);
                arm = anchor.getGenericOppositeArm(myArm);
            }
        }
        return arm;
    }

    @Override
    public SegmentInterface getAdjacentSegment(boolean left) {
        SegmentInterface curSegment = getAdjacentSegmentFromParentSubwall(left);
        if (curSegment != null) {
            return curSegment;
        } else {
            // If nothing touches inside the parent subwall, look across the intersection. Left
            // maps to the start intersection and right to the end.
            return getAdjacentSegmentsCrossSubwall(left);
        }
    }

    public AbstractWallSegment getAdjacentSegment(Point3f localPoint) {
        // The search starts at one segment width, so only segments whose near edge lies within
        // that distance of the point can be returned.
        float distance = getXDimension();
        AbstractWallSegment result = null;
        AbstractWallSet set = getParent(AbstractWallSet.class);
        if (set != null) {
            Point3f adjustedPoint = MathUtilities.convertSpaces(localPoint, this, set);
            Point3f adjustedOrigin = MathUtilities.convertSpaces(new Point3f(), this, set);
            Point3f adjustedHalfWidth = MathUtilities.convertSpaces(new Point3f(getXDimension() / 2, 0, 0), this, set);
            Point3f bottomLeft = null;
            Point3f topRight = null;
            for (AbstractWallSegment anotherSegment : set.getSegments()) {
                if (anotherSegment != this) {
                    bottomLeft = MathUtilities.convertSpaces(new Point3f(), anotherSegment, set);
                    topRight = MathUtilities.convertSpaces(new Point3f(anotherSegment.getXDimension(), 0, 0), anotherSegment, set);
                    // A point in the left half looks for segments starting left of this origin,
                    // measured from their right end. A point in the right half looks for segments
                    // starting right of the origin, measured from their left end. All positions
                    // are in wall set space.
                    if (adjustedPoint.x <= adjustedHalfWidth.x) {
                        float testDist = Math.abs(topRight.x - adjustedPoint.x);
                        if ((bottomLeft.x < adjustedOrigin.x) && (testDist < distance)) {
                            distance = testDist;
                            result = anotherSegment;
                        }
                    } else if (adjustedPoint.x > adjustedHalfWidth.x) {
                        float testDist = Math.abs(bottomLeft.x - adjustedPoint.x);
                        if ((bottomLeft.x > adjustedOrigin.x) && (testDist < distance)) {
                            distance = testDist;
                            result = anotherSegment;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Point3f getMidPoint() {
        return MathUtilities.calculateMidpoint(getBasePoint3f(), MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f()));
    }

    @Override
    public Point3f getEndPoint() {
        return MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f());
    }

    @Override
    public boolean isItemQuoteStopper() {
        // A segment without a frame is never a quote stopper, and is never shippable (see
        // isShippable and isShippableItem below).
        if (isNoFrame()) {
            return false;
        } else {
            return super.isItemQuoteStopper();
        }
    }

    @Override
    public boolean isShippable() {
        if (isNoFrame()) {
            return false;
        } else {
            return super.isShippable();
        }
    }

    @Override
    public boolean isShippableItem() {
        if (isNoFrame()) {
            return false;
        } else {
            return super.isShippableItem();
        }
    }

    @Override
    public boolean isNoFrame() {
        boolean noFrame = false;
        if (containsAttributeKey("DWL_Frame_Style_Name")) {
            String val = getAttributeValueAsString("DWL_Frame_Style_Name");
            if (val != null) {
                noFrame = val.equals("No_Frame");
            }
        }
        // 2 / 25.4 ≈ 0.0787, which is 2 mm expressed in inches. A shorter segment counts as
        // no-frame even when its style has a frame, so it is never shipped or used as a quote
        // stopper.
        boolean smallLength = getLength() < (2f / 25.4f);
        return noFrame || smallLength;
    }

    public boolean validateParent() {

        EntityObject s = this.getParentEntity();

        // Only segments directly under the main solution are re-parented. In any other case this
        // returns true and changes nothing.
        if ((s != null) && (s instanceof Solution) && ((Solution) s).isMainSolution()) {
            AbstractWallSet closestWallSet = ((Solution) s).findClosestWallSet(getBasePointWorldSpace(), true);

            // Fixed walls cannot host a segment, so the segment is destroyed just as when no wall
            // is near.
            if ((closestWallSet == null) || (closestWallSet instanceof FixedWall)) {
                return destroySegmentWithoutWallParent();

            } else {

                AbstractSubWall closestSubWall = closestWallSet.findCloseSubWall(getBasePointWorldSpace());

                if (closestSubWall != null) {

                    // if arch wall, do found arch segment solve...
                    if ((closestSubWall instanceof ArchSubWall) && isDoor()) {
                        // an arch door segment is converted to the equivalent segment of the arch wall
                        ArchSegment closeArchSegment = ((ArchSubWall) closestSubWall).getClosestArchDoorSegment(getBasePointWorldSpace());

                        // No arch door segment was found, or the one found is already a shippable
                        // item.
                        if ((closeArchSegment == null) || closeArchSegment.isShippableItem()) {
                            return destroySegmentWithoutWallParent();
                        }

                        // transfer quote selection stuff
                        closeArchSegment.addToTree((EntityObject) getFirstFrameStructureChild());

                        // transfer frame style stuff
                        closeArchSegment.createNewAttribute(this.getStyleNameAttributeName(), this.getCurrentFrameStyleName());
                        closeArchSegment.setStyleName(getCurrentFrameStyleName());
                        closeArchSegment.setModified(true);

                        // solve
                        closestWallSet.solve();

                        // delete this door item
                        this.destroy();

                    } else {

                        // put it into the tree..
                        closestSubWall.addToTree(this);
                        // A system remainder moved into a wall goes back to automatic control.
                        if (isSystemRemainder()) {
                            setControl(WallConstants.SEGMENT_CONTROL_AUTO);
                        }

                        // mark this segment as inserting
                        setInserting(true);

                        // need to put in closest wall location
                        setBasePoint(MathUtilities.convertSpaces(this, (TransformableEntity) this.getParentEntity()));

                        setResized(true);
                        setModified(true);
                        closestWallSet.solve();
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void setInserting(boolean isInserting) {
        inserting = isInserting;
    }

    @Override
    public boolean isInserting() {
        return inserting;
    }

    private boolean destroySegmentWithoutWallParent() {
        this.setDestroyReason("Can't find close enough wall");
        this.destroy();
        return false;
    }

    private boolean isSideChanged() {
        // Reading this updates the stored state, so a second call with no flip in between returns
        // false.
        boolean sideChanged = isFlipped() != hasFlipped;
        hasFlipped = isFlipped();
        return sideChanged;
    }

    protected void getSelectionBack(Vector selectedItems) {
        for (TypeableEntity tde : (Vector<TypeableEntity>) selectedItems) {
            tde.setSelected(true);
        }
    }

    @Override
    public boolean isSideA() {
        return !isFlipped();
    }

    public boolean getSideForUpgrade() {
        Attribute sideAtt = getSideAttribute();
        // A missing side attribute counts as side A, and the value is compared without regard to
        // case.
        if (sideAtt == null) {
            return true;
        }
        if (sideAtt.getValueAsString().equalsIgnoreCase("A")) {
            return true;
        } else {
            return false;
        }
    }

    private Attribute getSideAttribute() {
        return getAttributeObject("DWL_Wall_Side");
    }

    @Override
    public void setAttributeHashMapFromXML(Node segmentNode) {
        super.setAttributeHashMapFromXML(segmentNode);
        getSegmentFlip();

        int index = getIntValueFromXML("doorSwingOrSlideType", segmentNode, -1);
        if (index != -1) {
            // Only the parity of the stored index picks the configuration. For example, index 3
            // maps to doorConfigurationType[1]. The raw index is still kept for later upgrade
            // code.
            this.setDoorConfiguration(doorConfigurationType[index % 2]);
            oldSwingSlideTypeUpgradeType = index;
        } else { // try older variant
            index = getIntValueFromXML("doorConfigurationType", segmentNode, -1);
            if (index != -1) {
                // The older attribute stored the array index directly, so there is no modulo here.
                this.setDoorConfiguration(doorConfigurationType[index]);
            }
        }

        upgradeSubwallSolveAttrributes();
    }

    protected void upgradeSubwallSolveAttrributes() {

        // handle new split up solve attributes. if old value is present, only convert if owned by this segment
        {
            String segmentLengthKey = getAttributeValueAsString("DWL_Segment_Length_Key");
            if (segmentLengthKey != null) {
                Attribute segmentLength = getAttributeObject(segmentLengthKey);
                if (segmentLength != null) {
                    if ((segmentLength.getOwner() == this) && !segmentLength.wasInheritanceModifiedOnLoad()) {
                        // convert!
                        applyChangesForAttribute("DWL_OverrideSegmentLength", "true");
                        applyChangesForAttribute("DWL_FixedSegmentLength", segmentLength.getValueAsString());
                    }
                    removeAttribute(segmentLength.getKey()); // remove old value
                }
            }
        }

        // convert the override flag into the inverted use-wallset-length attribute
        {
            Attribute useSubwallLength = getAttributeObject("DWL_OverrideSegmentLength");
            if (useSubwallLength != null) {
                applyChangesForAttribute("DWL_UseWallsetLength", String.valueOf(!useSubwallLength.getValueAsString().equals("true")));

                removeAttribute("DWL_OverrideSegmentLength"); // remove old value
            }
        }
    }

    protected boolean getSegmentFlip() {
        if (getAttributeHashMap().containsKey("Segment_Flip")) {
            BooleanAttribute flipAtt = (BooleanAttribute) getAttributeObject("Segment_Flip");
            return flipAtt.getCurrentValue();
        } else {
            return upgradeOldSideAttributes();
        }
    }

    private boolean upgradeOldSideAttributes() {
        boolean sideChanged = false;
        if ((getParent() != null) && (getParent() instanceof AbstractSubWall)) {
            boolean subWallSideA = ((AbstractSubWall) getParent()).isWallSideA();
            sideChanged = (getSideForUpgrade() != subWallSideA);
        }
        if (containsAttributeKey("Segment_Flip")) {
            createNewAttribute("Segment_Flip", sideChanged + "");
        }
        return sideChanged;
    }

    @Override
    public boolean isFlipped() {
        if ((getParent() != null) && (getParent() instanceof AbstractSubWall)) {
            // Segment_Flip is relative to the subwall. A flipped subwall and a flipped segment
            // cancel out to not flipped.
            return (((AbstractSubWall) getParent()).isFlipped() ^ getSegmentFlip());
        } else {
            return getSegmentFlip();
        }

    }

    @Override
    public void changeRotation(float adjustmentRotation, Point3f oldPivotPoint) {
        // nothing to do
    }

    @Override
    public float getDesiredSegmentLength() {
        return getDesiredSegmentLength(getSolution()); // solution may be null, but desired length can still be found
    }

    public float getDesiredSegmentLength(Solution solution) {

        // In this path a style's length of 0 falls back to 48. If no style is found, the method
        // skips to the final return of 0.
        if (AbstractSubWall.DEBUG_NEW_SOLVE && (solution != null) && solution.isMainSolution()) {
            String frameStyleName = getAttributeValueAsString(this.getStyleNameAttributeName());
            StyleInterface style = StyleUtilities.getFrameStyleByName(frameStyleName);
            if (style != null) {
                float len = style.getDesiredSegmentLength();
                if (len == 0) {
                    len = 48f;
                }
                return len;
            }

        } else {

            if (isLengthHardcoded() && getDesiredSegmentLengthAttribute() != null) {
                // The attribute holds the length as text. A non-numeric value makes parseFloat
                // throw NumberFormatException.
                float len = Float.parseFloat(getDesiredSegmentLengthAttribute().getValueAsString());
                return len;
            }

            AbstractSubWall parent = getParentSubWall();
            if (parent != null) {
                return parent.getDesiredSegmentLength();
            }
        }

        // 0 means no desired length could be found.
        return 0;
    }

    @Override
    public boolean isLengthHardcoded() {
        if (AbstractSubWall.DEBUG_NEW_SOLVE) {
            return isUserControlled();

        } else {
            // Only the exact string "false" counts. A missing attribute or any other value means
            // the wall set length is used.
            return "false".equals(getAttributeValueAsString("DWL_UseWallsetLength"));
        }
    }

    // hardcoded when the segment's frame style differs from the parent subwall's
    @Override
    public boolean isStyleHardcoded() {
        return (getParentSubWall() != null) ? !(getAttributeValueAsString("DWL_Frame_Style_Name").equals(getParentSubWall().getFrameStyle()))
                : false;
    }

    @Override
    public String getXMLImage(boolean small, int index) {
        return getXMLImage(small, true, index);
    }

    @Override
    public String getXMLImage(boolean small, boolean tile, int index) {
        CoreFrameStructureInterface fs = getFirstFrameStructureChild();

        // Without a frame structure no image is created, and the name has no "images/" prefix.
        String imageName = "na.gif";

        if (fs != null) {
            // The index is added only for user-edited segments, so each edited one gets its own
            // image while unedited ones share one per frame structure. For example, id "F" with
            // index 3 gives "F3_quote_large.jpg".
            String imageNameId = fs.getId() + (isEditedByUser() ? (index + "") : "") + "_quote";
            int width = 0;
            int height = 0;
            String extension = null;
            SolutionSetting setting = DEFAULT_SOLUTION_SETTING;

            if (small) {
                width = 40;
                height = 40;
                if (tile) {
                    extension = ".jpg";
                } else {
                    extension = "_OnlyGlass.jpg";
                    // Glass-only images are drawn with the no-tile setting. Tile images use the
                    // default setting.
                    setting = NOTILE_SOLUTION_SETTING;
                }
            } else {
                width = 320;
                height = 240;
                if (tile) {
                    extension = "_large.jpg";
                } else {
                    extension = "_OnlyGlass_large.jpg";
                    setting = NOTILE_SOLUTION_SETTING;
                }
            }

            imageName = imageNameId + extension;
            // The image is written under the bare name, and only the returned path gets the folder
            // prefix.
            QuoteImageUtilities.createQuoteImage(this, imageName, width, height, setting);
            imageName = "images/" + imageName;
        }

        return imageName;
    }

    @Override
    public String getLargeQuoteImageFilename(int index) {
        return getXMLImage(false, index);
    }

    @Override
    public boolean isAnyAttributeHardcoded() {
        for (Object key : getAttributeHashMap().keySet()) {
            Attribute a = getAttributeObject((String) key);
            // An attribute counts as hardcoded when it is inherited yet owned by this segment.
            if (a.isInherited() && (a.getOwner() == this)) {
                return true;
            }
        }
        return false;
    }

    // for grips
    @Override
    public void setSelected(boolean newValue, Solution s) {
        super.setSelected(newValue, s);
        // The grips are touched only when width grips are enabled, so they must exist whenever
        // that is true.
        if (isWidthGripEnabled()) {
            leftWidthGrip.setSelected(newValue);
            rightWidthGrip.setSelected(newValue);
        }
    }

    @Override
    public String getDefaultLayerName() {
        return "Segments";
    }

    @Override
    public Rectangle2D.Float createBoundingRectangle() { // use local coords (width along x, bottom to top along y)
        Point3f originInLocalCoords = getNamedPointLocal("geometricCenterPoint"); // in local c.s.

        // fall back to the geometric center when the named point is missing
        if (originInLocalCoords == null) {
            // The stack is printed only as a trace. Drawing goes on with the computed center.
            Thread.dumpStack();
            originInLocalCoords = new Point3f(getXDimension() / 2f, 0, getZDimension() / 2f);
        }
        // The rectangle runs from 0 to the segment width along x and is centered on the origin's
        // y. For example, thickness 4 with origin y 0 gives y from -2 to 2.
        return new Rectangle2D.Float(0, -.5f * getThickness() + originInLocalCoords.y, getXDimension(), getThickness());
    }
}
