package net.dalmedex.industry.walls;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.PlanDetailDimensionMover;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.report.CustomReportableEntity;
import net.lanmerex.icelib.report.modularity.ModularityReportable;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.inventory.ICEcycleSizeable;
import net.dalmedex.icecore.inventory.InventoryPlanTagManager;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.doors.DoorInterface;
import net.dalmedex.industry.walls.doors.FrameStyleHandler;
import net.dalmedex.industry.walls.electrical.HorizontallyWireableParent;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class CoreWallSegment extends AbstractWallSegment implements FrameStructureHostInterface, Measureable, InfoPaintable, ILineChildrenInterface, ElevationPaintable, PlanDetailPaintable,
        AutoDimensionable, SegmentInterface, StyleEditableSegment, ModularityReportable, DoorInterface, AttributeExplorerChangeListener, Flippable, BasicAttributeGrippable,
        CustomReportableEntity, FrameStyleHandler, HorizontallyWireableParent, ICEcycleSizeable, PlanTagDrawer {
    private static float MIN_WIDTH_NO_FRAME;
    private static float MIN_WIDTH_DEFAULT;
    protected Point3f dimOffset = new Point3f();
    private String styleName;

    @Override
    public Vector getDimensionPoints() {
        Vector points = new Vector();
        // Copies of the world points with z set to 0, so the dimension measures plan length only
        // and the named points are not changed.
        Point3f start = new Point3f(getNamedPointWorld("P1"));
        start.z = 0;
        Point3f end = new Point3f(getNamedPointWorld("P2"));
        end.z = 0;
        points.add(start);
        points.add(end);
        return points;
    }

    /**
     * Returns only one ILinePaintable object; the first one it finds in the getParentEntity() object
     * stream
     * @return the first ILinePaintable object found in the ancestor tree
     */
    @Override
    public TransformableEntity getParentILinePaintable() {
        // The first ancestor that is an ILinePaintable is cast to TransformableEntity; an ancestor
        // that is not one throws ClassCastException. Returns null when there is none.
        TransformableEntity tempEntity = null;
        EntityObject baseEntity = getParentEntity();
        while (baseEntity != null) {
            if (baseEntity instanceof ILinePaintable) {
                tempEntity = (TransformableEntity) baseEntity;
                break;
            } else {
                baseEntity = baseEntity.getParentEntity();
            }
        }
        return tempEntity;
    }

    @Override
    public AbstractSubWall getParentSubWall() {
        AbstractSubWall wall = null;
        if (getParentEntity() instanceof AbstractSubWall) {
            wall = (AbstractSubWall) getParentEntity();
        }
        return wall;
    }

    /**
     * Copies the old sub-wall's value only when it differs, and marks the segment modified before
     * the value is written. The link is then registered under the old attribute's key either way.
     */
    public void resetAttributeFromSubWall(AbstractSubWall old, String key) {
        Attribute oldAtt = old.getAttributeObject(key);
        if (oldAtt != null) {
            Attribute currAtt = getAttributeObject(key);
            // Reset value
            if (currAtt != null && !oldAtt.equals(currAtt)) {
                setModified(true);
                currAtt.setCurrentValueAsString(oldAtt.getValueAsString());
            }
            // Reset link so it reads things
            getAttributeHashMap().put(oldAtt.getKey(), currAtt);
        }
    }

    @Override
    public void resetFrameStyleFromSubWall(AbstractSubWall old) {
        String oldFrame = old.getFrameStyle();
        // A sub-wall with no frame style leaves this segment untouched.
        if (oldFrame != null) {
            Attribute curr = getAttributeObject("DWL_Frame_Style_Name");
            if (curr != null && !oldFrame.equals(curr.getValueAsString())) {
                setModified(true);
                curr.setCurrentValueAsString(oldFrame);
            }
            // Reset link so it reads things
            if (curr != null) {
                getAttributeHashMap().put(curr.getKey(), curr);
            }
        }
    }

    @Override
    public void resetDimensionsFromSubWall(AbstractSubWall old) {
        resetAttributeFromSubWall(old, "DWL_Segment_Thickness");
    }

    /**
     * The first child that is a frame structure, or null.
     */
    private CoreFrameStructureInterface getStyleFrameStructure() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildEntityAt(i) instanceof CoreFrameStructureInterface) {
                return (CoreFrameStructureInterface) getChildEntityAt(i);
            }
        }
        return null;
    }

    /**
     * Fits the elevation into the canvas at one uniform scale, taking the smaller of the two axis
     * ratios and centring along the other axis. Example: canvas 200x100, width 50, height 100
     * gives xScale 4 and yScale 1, so scale is 1 and dx = (200 - 50) / 2 = 75.
     */
    private Transform3D calcViewTransform(float xDim, float sideABWidth, float canvasWidth, float canvasHeight) {
        CoreFrameStructureInterface frame = getStyleFrameStructure();
        if (frame != null && (frame.hasTwoSideFrame() || !frame.isFrame())) {
            // The two sides are drawn side by side, so the fitted width is side A plus side B plus
            // a 12 unit gap.
            xDim = sideABWidth + xDim + 12.0F;
        }


        float sideViewX = getZDimension();
        float xScale = canvasWidth / xDim;
        // Float division does not throw. A zero height gives an infinite yScale, so the width
        // ratio is used.
        float yScale = canvasHeight / sideViewX;
        float dx = 0;
        float dy = 0;
        float scale = 1;
        if (xScale < yScale) {
            scale = xScale;
            dy = (canvasHeight - (sideViewX * xScale)) / 2;
        } else {
            scale = yScale;
            dx = (canvasWidth - (xDim * yScale)) / 2;
        }

        Transform3D transform = new Transform3D();
        // After the X rotation, height is drawn upwards on screen. Shifting down by the scaled
        // height puts the base on the lower edge, offset by dy.
        Vector3d translate = new Vector3d(dx, (scale * sideViewX) + dy, 0);
        Vector3d rotate = new Vector3d(Math.PI / 2, 0.0, 0.0);
        Vector3d scaleVector = new Vector3d(scale, scale, scale);
        Transform3D scaleTransform = new Transform3D();
        scaleTransform.setIdentity();
        scaleTransform.setScale(scaleVector);
        Transform3D translateTransform = new Transform3D();
        translateTransform.setIdentity();
        translateTransform.setTranslation(translate);
        Transform3D rotateTransformX = new Transform3D();
        Transform3D rotateTransformY = new Transform3D();
        Transform3D rotateTransformZ = new Transform3D();
        rotateTransformX.setIdentity();
        rotateTransformY.setIdentity();
        rotateTransformZ.setIdentity();
        rotateTransformX.rotX(rotate.x);
        rotateTransformY.rotY(rotate.y);
        rotateTransformZ.rotZ(rotate.z);

        transform.setIdentity();
        // Points are scaled first, then rotated about X, then translated, because each mul applies
        // its argument before the ones already multiplied in.
        transform.mul(translateTransform);
        transform.mul(rotateTransformZ);
        transform.mul(rotateTransformY);
        transform.mul(rotateTransformX);
        transform.mul(scaleTransform);
        return transform;
    }

    /**
     * Overwrites the caller's transform in place and returns the pixel size of the view, truncated
     * to int. x and y are taken before xDim is widened below, so for a non-zero size both are 1.
     * The transform then only flips and turns the view: height z maps to yDim - z, which puts the
     * base at the bottom.
     */
    protected Dimension calcViewTransform(Transform3D transform) {
        float xDim = getXDimension();
        float yDim = getZDimension();
        float x = xDim / getXDimension();
        float y = yDim / getZDimension();

        CoreFrameStructureInterface frame = getStyleFrameStructure();
        if (frame != null && (frame.hasTwoSideFrame() || !frame.isFrame())) {
            // Room for side A and side B drawn next to each other with a 15 unit gap, e.g. width
            // 36 gives 87.
            xDim = 2.0F * xDim + 15.0F;
        }
        float echoXOffset = 30.0F;
        if (isBarnDoor()) {
            // A barn door gets 30 units of margin on each side, and the translation below shifts
            // it right by the same 30.
            xDim += 2.0F * echoXOffset;
        }


        Vector3d scaleVector = new Vector3d(x, -y, 1.0);
        Vector3d translate = null;
        if (isBarnDoor()) {
            translate = new Vector3d(echoXOffset, yDim, 0.0);
        } else {
            translate = new Vector3d(0.0, yDim, 0.0);
        }
        Vector3d rotate = new Vector3d(Math.PI / 2, 0.0, 0.0);
        Transform3D scaleTransform = new Transform3D();
        scaleTransform.setIdentity();
        scaleTransform.setScale(scaleVector);
        Transform3D translateTransform = new Transform3D();
        translateTransform.setIdentity();
        translateTransform.setTranslation(translate);
        Transform3D rotateTransformX = new Transform3D();
        Transform3D rotateTransformY = new Transform3D();
        Transform3D rotateTransformZ = new Transform3D();
        rotateTransformX.setIdentity();
        rotateTransformY.setIdentity();
        rotateTransformZ.setIdentity();
        rotateTransformX.rotX(rotate.x);
        rotateTransformY.rotY(rotate.y);
        rotateTransformZ.rotZ(rotate.z);

        transform.setIdentity();
        transform.mul(translateTransform);
        transform.mul(rotateTransformZ);
        transform.mul(rotateTransformY);
        transform.mul(rotateTransformX);
        transform.mul(scaleTransform);

        return new Dimension((int) xDim, (int) yDim);
    }

    @Override
    public void refreshQuoteImage() {
    }

    @Override
    public void saveQuoteIcon(Graphics2D g2, Ice2DRootNode node, Matrix4f baseTransform, SolutionSetting setting, int width, int height) {
        Pair<Float, Float> widths = getSideWidths();
        float sideAWidth = widths.first;
        float sideBWidth = widths.second;
        draw2DElevation(-1, StyleUtilities.createSideANode(node, baseTransform), true, setting);
        // Side B is drawn only when StyleUtilities allows it, but the view transform always gets
        // both widths.
        if (StyleUtilities.drawSideB(true, this)) {
            draw2DElevation(-1, StyleUtilities.createSideBNode(node, sideAWidth, sideBWidth, baseTransform), true, setting);
        }
        node.paint(g2, calcViewTransform(sideAWidth, sideBWidth, width, height), baseTransform);
    }

    /**
     * Side B starts from the width already widened by frames, but before side A's tiles are
     * counted. Each side then grows only by its own tiles. Example: segment 36, frame 38, side A
     * tile 40, side B tile 37 gives A = 40 and B = 38.
     */
    private Pair<Float, Float> getSideWidths() {
        int sideA = 0;
        int sideB = 1;
        float sideAWidth = getXDimension();
        Collection<AbstractFrame> frames = this.getFrames();
        Iterator frameIt = frames.iterator();
        while (frameIt.hasNext()) {
            AbstractFrame frame = (AbstractFrame) frameIt.next();
            if (frame.getXDimension() > sideAWidth) {
                sideAWidth = frame.getXDimension();
            }
        }

        float sideBWidth = sideAWidth;
        Vector<GenericTile> tiles = getAllGenericTilesForSide(sideA);
        for (GenericTile tile : tiles) {
            if (tile.getXDimension() > sideAWidth) {
                sideAWidth = tile.getXDimension();
            }
        }

        tiles = getAllGenericTilesForSide(sideB);
        for (GenericTile tile : tiles) {
            if (tile.getXDimension() > sideBWidth) {
                sideBWidth = tile.getXDimension();
            }
        }
        return new Pair<Float, Float>(sideAWidth, sideBWidth);
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        // Stored in the form returned by convertToValidStyleName, so the getter may not return
        // what was passed in.
        this.styleName = StyleUtilities.convertToValidStyleName(styleName);
    }

    /**
     * Two-step lookup: the key attribute's value names the attribute that holds the length.
     * Returns null when either step finds nothing.
     */
    public Attribute getDesiredSegmentLengthAttribute() {
        Attribute keyValue = getAttributeObject(getSegmentLengthKeyAttributeName());
        Attribute lengthvalue = null;
        if (keyValue != null) {
            lengthvalue = getAttributeObject(keyValue.getValueAsString());
        }
        return lengthvalue;
    }

    @Override
    public void traverseSetEditedByUser(boolean isEditedByUser) {
        // This segment's flag is set before the inherited traversal runs.
        setEditedByUser(isEditedByUser);
        super.traverseSetEditedByUser(isEditedByUser);
    }

    /**
     * A single two-counter list is shared by all children, so numbering carries on from one child
     * to the next instead of restarting at zero.
     */
    private void assignAssemblyIndexForChildren() {
        Vector assemblyID = null;
        Vector manufactureAssemblyIndexList = new Vector();

        // Two index counters, both starting at zero
        manufactureAssemblyIndexList.add(0, new Integer(0));
        manufactureAssemblyIndexList.add(1, new Integer(0));

        Iterator iter = getChildren();
        while (iter.hasNext()) {
            EntityObject currentObject = (EntityObject) iter.next();
            currentObject.generateAssemblyIndexForChildren(manufactureAssemblyIndexList);
        }

    }

    @Override
    public void assignChildrenManufactureAssemblyIDTag() {
        // Indexes are numbered across all children before the inherited tag assignment runs.
        assignAssemblyIndexForChildren();
        super.assignChildrenManufactureAssemblyIDTag();
    }

    /**
     * Makes the segment use 2d lod for drawing.
     */
    @Override
    public boolean use2DLOD() {
        return true;
    }

    @Override
    public boolean show2DLODBounds() {
        return false;
    }

    @Override
    public boolean isLibraryStyle() {
        return false;
    }

    @Override
    public int getElevationSide(Point3f mouseLoc) {
        return ElevationUtility.getElevationSide(this, convertPointToWorldSpace(getBasePoint3f()),
                convertPointToWorldSpace(MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f())), mouseLoc);
    }

    @Override
    public ElevationEntity addElevation(int screenType, Point3f loc3d, int sideNumber) {
        ElevationEntity entity = ElevationUtility.getElevation(screenType, sideNumber, loc3d, this);
        addToTree(entity);
        return entity;
    }

    @Override
    public PlanDetailEntity addPlanDetail(Point3f entityBasePoint, float rotation) {
        PlanDetailEntity details = PlanDetailUtility.getPlanDetail(entityBasePoint, this, rotation);
        addToTree(details);
        return details;
    }

    @Override
    public void populateDimensionForPlanDetail(PlanDetailEntity detail, IceDimensionUpdater updater) {
        boolean autodimension = false;
        if (containsAttributeKey("AutoDimensions")) {
            // Auto dimensions are on only when the attribute reads "On", ignoring case. A missing
            // attribute means off.
            autodimension = getAttributeValueAsString("AutoDimensions").equalsIgnoreCase("On");
        }
        if (autodimension) {
            // Centred on the segment width and placed at the detail's first dimension line,
            // shifted by dimOffset.
            Point3f point3f = new Point3f(getWidth() / 2.0F, detail.getFirstDimensionLineOffset(), 0);
            MathUtilities.point3fAdd(point3f, dimOffset);
            IceDimension dim = updater.addDimension(this, this, new Point3f(), new Point3f(getWidth(), 0, 0), point3f, getWidth());
            // Adds the mover only when the dimension has no listeners yet, so repeated calls don't
            // stack movers. The mover gets this segment's own dimOffset instance.
            if (dim.getIceNodesListeners() == null) {
                dim.addIceNodeListener(new PlanDetailDimensionMover(detail, this, dimOffset));
            }
            dim.calculateDimensionShapes();
        }
        // Children that can auto-dimension add their own dimensions whether or not this segment
        // added one.
        Iterator iterator = getChildren();
        while (iterator.hasNext()) {
            EntityObject obj = (EntityObject) iterator.next();
            if (obj instanceof AutoDimensionable) {
                AutoDimensionable dimable = (AutoDimensionable) obj;
                dimable.populateDimensionForPlanDetail(detail, updater);
            }

        }

    }

    @Override
    public float getMaxHeight() {
        AbstractSubWall subWall = getParentSubWall();
        if (subWall != null) {
            return subWall.getMaxHeight();
        }
        // -1 when the parent is not a sub-wall.
        return -1;
    }

    @Override
    public float getMinWidth() {
        // A frame child's DWL_MinSize takes priority. The no-frame minimum applies only when no
        // frame supplies one.
        float width = MIN_WIDTH_DEFAULT;

        // Check frame size
        AbstractFrameFilter filter = new AbstractFrameFilter();
        AbstractFrame frame = (AbstractFrame) getChildByType(filter);
        if (frame != null && ((EntityObject) frame).containsAttributeKey("DWL_MinSize")) {
            width = ((EntityObject) frame).getAttributeValueAsFloat("DWL_MinSize");
        } else {
            if (isNoFrame()) {
                width = MIN_WIDTH_NO_FRAME;
            }
        }
        return width;
    }

    @Override
    public float getMaxWidth() {
        // -1 means no maximum was found. The attribute is assumed to be a FloatAttribute.
        float val = -1;
        Attribute maxWidthAttr = getAttributeObject("DWL_MaxSize");
        if (maxWidthAttr != null) {
            val = ((FloatAttribute) maxWidthAttr).getCurrentValue();
        }
        return val;
    }

    @Override
    public String getMultiTags(SolutionSetting setting) {
        String multitags = super.getMultiTags(setting);
        Collection<InventoryPlanTagManager> tagAdditions = new ArrayList<InventoryPlanTagManager>();
        // Plugin frame tags are appended first. Door tags follow only for doors, appended with the
        // flag set to true.
        for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
            adapter.collectFrameTags(tagAdditions, this);
        }
        for (InventoryPlanTagManager man : tagAdditions) {
            multitags = InventoryPlanTagManager.append(multitags, man, setting, false);
        }
        if (isDoor()) {
            multitags = getDoorTags(multitags, setting);
        }
        return multitags;
    }

    protected String getDoorTags(String multitags, SolutionSetting setting) {
        Collection<InventoryPlanTagManager> tagAdditions;
        tagAdditions = getDoorTags();
        for (InventoryPlanTagManager man : tagAdditions) {
            multitags = InventoryPlanTagManager.append(multitags, man, setting, true);
        }
        return multitags;
    }

    protected Collection<InventoryPlanTagManager> getDoorTags() {
        Collection<InventoryPlanTagManager> tagAdditions;
        tagAdditions = new ArrayList<InventoryPlanTagManager>();
        getDoorTags(tagAdditions);
        getDoorFrameTag(tagAdditions);
        return tagAdditions;
    }

    @Override
    public boolean drawElevationTag(int side) {
        return true;
    }

    /**
     * True only when the top frame is both segmented and part of a frame set.
     */
    public boolean hasSegmentedFrame() {
        boolean hasSegmentedFrame = false;
        AbstractFrame frame = this.getTopFrame();
        if (frame != null) {
            if (frame.isSegmented() && frame.isInFrameSet()) {
                hasSegmentedFrame = true;
            }
        }
        return hasSegmentedFrame;
    }

    public void getDoorTags(Collection<InventoryPlanTagManager> tagAdditions) {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            frame.getDoorTags(tagAdditions);
        }
    }

    /**
     * Tags only the first door frame in a frame set. Nothing is added when the frame structure is
     * not a frame set.
     */
    public void getDoorFrameTag(Collection<InventoryPlanTagManager> tagAdditions) {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null && frame.isFrameSet()) {
            AbstractFrame door = null;
            Collection<AbstractFrame> frames = frame.getFrames();
            for (AbstractFrame possibleDoor : frames) {
                if (possibleDoor.isDoor()) {
                    door = possibleDoor;
                    break;
                }
            }
            if (door != null) {
                tagAdditions.add(door.getInventoryPlanTagManager());
            }
        }
    }

    @Override
    public boolean isAdjacentSegmentForMerge(AbstractWallSegment possibleMergeSegment) {
        boolean isAdajcent = false;

        SegmentInterface prevSegment = getAdjacentSegment(true);
        SegmentInterface nextSegment = getAdjacentSegment(false);
        AbstractIntersection intersection = null;
        // Compares by identity. If the candidate is both the previous and the next segment, the
        // next one's intersection is the one kept.
        if (possibleMergeSegment == prevSegment) {
            isAdajcent = true;
            intersection = getIntersectionForSegment(true);
        }
        if (possibleMergeSegment == nextSegment) {
            isAdajcent = true;
            intersection = getIntersectionForSegment(false);
        }
        return isAdajcent;
    }

    /**
     * Falls back to the quote description when there is no frame structure. Extra descendant info
     * is joined with ", ", and the external stack description is appended with no separator.
     * Example: "Frame A" plus "Extra" gives "Frame A, Extra" followed by the stack text.
     */
    public String getAssemblyDescription() {
        String assemblyDescription = "";
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            assemblyDescription = frame.getAssemblyDescriptionForSegment();
        } else {
            assemblyDescription = getQuoteDescription();
        }
        // Append the additional description info collected from the descendants
        for (String additonalDescription : getAdditionalAssemblyDescription()) {
            assemblyDescription += ", " + additonalDescription;
        }
        return assemblyDescription + getExternalStackDescription();
    }

    //Returns the unique additional assembly description values of all descendants of type EntityObject that have it
    private Vector<String> getAdditionalAssemblyDescription() {
        Vector<String> assemblyDescription = new Vector<String>();
        Iterator iterator = getChildrenByClass(EntityObject.class, true, true).iterator();
        while (iterator.hasNext()) {
            EntityObject entity = (EntityObject) iterator.next();
            Attribute additionalInfo = entity.getAttributeObject("AdditionalSegmentDescriptionInfo");
            if (additionalInfo != null && !assemblyDescription.contains(additionalInfo.getValueAsString())) {
                assemblyDescription.add(additionalInfo.getValueAsString());
            }
        }
        return assemblyDescription;
    }

    @Override
    public String getAlternateOptionID() {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        String alternateOptionID = null;
        if (frame != null) {
            alternateOptionID = frame.getAlternateOptionIDForSegment();
        }
        return alternateOptionID;
    }

    @Override
    public void getManufacturingDescription(Collection<String> descriptions) {
        super.getManufacturingDescription(descriptions);
        for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
            adapter.getManufacturingDescription(descriptions, this);
        }

        getManufacturerDescriptionFromFrame(descriptions);
        if (isWiredHorizontally()) {
            String wiredHorizontallyDescription = getWiredHorizontallyDescription();
            if (!wiredHorizontallyDescription.isEmpty()) {
                descriptions.add(wiredHorizontallyDescription);
            }
        }

        Iterator descendants = getAllDescendantsOfType(MaterialEntity.class);
        while (descendants.hasNext()) {
            String key = "DWL_Segment_Manufacturing_Addition";
            MaterialEntity descendant = (MaterialEntity) descendants.next();
            if (descendant.containsAttributeKey(key)) {
                descriptions.add(descendant.getAttributeValueAsString(key));
            }
        }
    }

    private void getManufacturerDescriptionFromFrame(Collection<String> descriptions) {
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            frame.getManufacturerDescriptionFromFrame(this, descriptions);
        }
    }

    /**
     * Every other segment on the intersection's arms, excluding this one. A null intersection
     * gives an empty vector.
     */
    private Vector<AbstractWallSegment> getConnectingStickBuiltSegments(AbstractIntersection intersection) {
        Vector<AbstractWallSegment> connectedSegments = new Vector<AbstractWallSegment>();
        if (intersection != null) {
            for (AbstractIntersectionArm arm : intersection.getAbstractArmVector()) {
                AbstractWallSegment connectedSegment = arm.getSegment();
                if (!connectedSegment.equals(this)) {
                    connectedSegments.add(connectedSegment);
                }
            }
        }

        return connectedSegments;
    }

    public boolean hasElectrical() {
        return false;
    }

    @Override
    public boolean isStacked() {
        boolean isStacked = false;
        CoreFrameStructureInterface frame = getFirstFrameStructureChild();
        if (frame != null) {
            isStacked = frame.isStacked();
        }
        return isStacked;
    }
}
