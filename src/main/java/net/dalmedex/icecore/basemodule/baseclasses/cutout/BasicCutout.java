/*
 * Represents a rectangular cutout entity that sits on a host such as a wall set, and renders it in
 * the 2D elevation, 3D, CAD and IceCad views. The constructor and every solve() re-read the width,
 * height and height-from-floor attributes of the current option. solve() then lets the superclass
 * solve, re-arms the conflict check near a wall line, asks a cutout host to place the cutout, and
 * marks it dirty. Each draw method rebuilds its output only while the entity is dirty. The
 * createdByElectrical flag, copied by clone, skips attribute sizing, GVT and CAD drawing and
 * saving, and forces conflict checks.
 */
package net.dalmedex.icecore.basemodule.baseclasses.cutout;

import com.dalmedex.icebox.canvas2d.contributors.GVTPlanProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.LightGVTPlanProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractFrameFilter;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.frames.GenericAssembly;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

/**
 * A cutout.
 */

@SuppressWarnings("serial")
public class BasicCutout extends TransformableEntity {

    public static final float SAME_SIDE_HORIZONTAL_CUTOUTS_DISTANCE = 2.7775593F;
    public static final float SAME_SIDE_VERTICAL_CUTOUTS_DISTANCE = 0.0F;
    public static final float OPPOSITE_SIDE_HORIZONTAL_CUTOUTS_DISTANCE = 2.7775593F;
    public static final float OPPOSITE_SIDE_VERTICAL_CUTOUTS_DISTANCE = 0.0F;
    public static final float SAME_SIDE_CUTOUT_TO_EXTRUSION_HORIZONTAL_DISTANCE = 1.5748031F;
    public static final float SAME_SIDE_CUTOUT_TO_EXTRUSION_VERTICAL_DISTANCE = 2.7952757F;
    public static final float CUTOUT_TO_BOX_GAP = 0.23622048F;
    public static final float CUTOUT_TO_WALL_THRESHOLD = 50.0F;

    /* Draw2DElevation */
    protected Ice2DImageNode imageNode; //used by Draw2DElevation
    /**
     * Loaded on the first elevation draw and kept afterwards; destroy2DElevation drops the image
     * node but keeps this image, so later draws reuse it.
     */
    protected BufferedImage elevationImage = null;  //two dimensional buffered image

    /**
     * Starts true and is set true again by snapToCloseWallSet and clearWarnings; only
     * setNeedToCheckConflicted can clear it.
     */
    private boolean needToCheckConflicted = true;

    /**
     * This is still false while the constructor body runs, so a newly constructed cutout always
     * takes its size from the option attributes.
     */
    private boolean createdByElectrical = false; // indicate if a cutout is created by electrical

    /**
     * Constructor.
     *
     * @param plugID an identification string for the cutout plugin.
     * @param type   the cutout's type.
     * @param option the cutout's option.
     */
    public BasicCutout(String plugID, TypeObject type, OptionObject option) {
        super(plugID, type, option);
        setRotate2DAllowed(false);
        // Sizing runs before the named points are registered; the points only get values later, in
        // calculateNamedPoints.
        setLocalVariables();
        setupNamedPoints();
    }

    /**
     * Registers the five named points with zero placeholders, which calculateNamedPoints later
     * overwrites through getNamedPointLocal.
     */
    public void setupNamedPoints() {
        addNamedPoint("svgElevationIP", new Point3f());
        addNamedPoint("CADELP1", new Point3f());
        addNamedPoint("CADELP2", new Point3f());
        addNamedPoint("CADELP3", new Point3f());
        addNamedPoint("CADELP4", new Point3f());
    }

    @Override
    protected void calculateNamedPoints() {
        // The minimum corner of a box centred on the local origin, e.g. X=30, Y=4, Z=12 gives
        // (-15, -2, -6).
        getNamedPointLocal("svgElevationIP")
                .set(new Point3f(-getXDimension() / 2f, -getYDimension() / 2f, -getZDimension() / 2f));
        Point3f gcp = getGeometricCenterPointLocal();

        // The four CADELP corners form an X by Z rectangle at y 0, listed in loop order; with a
        // centre at the origin, X=30 and Z=12 give (-15,0,-6), (15,0,-6), (15,0,6), (-15,0,6).
        float dim1half = getXDimension() / 2.0f;
        float dim2half = getZDimension() / 2.0f;
        Point3f p1 = new Point3f(gcp.x - dim1half, 0, gcp.y - dim2half);
        Point3f p2 = new Point3f(gcp.x + dim1half, 0, gcp.y - dim2half);
        Point3f p3 = new Point3f(gcp.x + dim1half, 0, gcp.y + dim2half);
        Point3f p4 = new Point3f(gcp.x - dim1half, 0, gcp.y + dim2half);

        getNamedPointLocal("CADELP1").set(p1);
        getNamedPointLocal("CADELP2").set(p2);
        getNamedPointLocal("CADELP3").set(p3);
        getNamedPointLocal("CADELP4").set(p4);
    }


    /**
     * Copies the electrical flag after the superclass copy, so a clone keeps whether it was
     * electrical-created.
     */
    public BasicCutout buildClone(BasicCutout cutout) {
        super.buildClone(cutout);
        cutout.setCreatedByElectrical(this.createdByElectrical);
        return cutout;
    }

    @Override
    public Object clone() {
        // The new instance runs the constructor with the same id, type and option, so it re-reads
        // the attributes before buildClone copies this cutout's state onto it.
        return buildClone(new BasicCutout(getId(), currentType, currentOption));
    }

    /**
     * Electrical-created cutouts keep whatever size and height they were given. Width maps to X
     * and height to Z, parsed from strings, so non-numeric text throws NumberFormatException. The
     * distance attribute replaces only the base point's z: base (10, 0, 5) with a value of 18
     * becomes (10, 0, 18).
     */
    public void setLocalVariables() {
        if (!createdByElectrical) {
            if (getCurrentOption().containsAttributeKey("DWL_Cutout_Width")) {
                setXDimension(Float.parseFloat(getAttributeValueAsString("DWL_Cutout_Width")));
            }

            if (getCurrentOption().containsAttributeKey("DWL_Cutout_Height")) {
                setZDimension(Float.parseFloat(getAttributeValueAsString("DWL_Cutout_Height")));
            }

            FloatAttribute afv = (FloatAttribute) getAttributeObject("DWL_Cutout_Distance_AFF");
            if (afv != null) {
                float h = 0f;
                AbstractFrame wall = getParent(new AbstractFrameFilter());
                if (wall != null) {
                    h = wall.getXDimension();
                }
                float off = 0;
                float val = afv.getCurrentValue();
                Point3f bp = getBasePoint3f();
                setBasePoint(bp.x, bp.y, val);
            }
        }
    }

    /**
     * Attributes are refreshed first so that the superclass solve works with current dimensions.
     * The wall-line check and host adjustment run after it, so they see the solved position.
     * setDirty makes the next draw rebuild.
     */
    public void solve() {
        setLocalVariables();

        boolean modified = isModified();

        // A modified cutout updates its option, flags the parent wall set's details for
        // regeneration and validates its child types.
        if (isModified()) {
            modifyCurrentOption();
            setParentDetailModified(modified);
            validateChildTypes();
        }

        super.solve();

        snapToCloseWallSet();

        adjustCutoutBasePoint();

        setDirty();
    }

    /**
     * Flags the parent wall set's details as modified, so they are regenerated without this
     * cutout.
     */
    public void cutFromTree2D() {
        super.cutFromTree2D();
        setParentDetailModified(true);
    }

    /**
     * The cast depends on any host that reports isCutoutHost() as true also implementing
     * BasicCutoutHostable; otherwise it throws ClassCastException.
     */
    private void adjustCutoutBasePoint() {
        EntityObject parent = getParentEntity();
        if (parent != null && parent.isCutoutHost()) {
            ((BasicCutoutHostable) parent).adjustCutoutBasePoint(this);
        }
    }

    /**
     * Runs only for a cutout whose parent is not a cutout host. A wall line found near the
     * world-space base point re-arms the conflict check; finding none leaves the flag unchanged.
     */
    private void snapToCloseWallSet() {
        EntityObject parent = getParentEntity();
        Solution sol = getSolution();
        if (parent == null || parent.isCutoutHost() || sol == null) return;
        if (sol.findClosestILine(getBasePointWorldSpace()) != null) {
            setNeedToCheckConflicted(true);
        }
    }

    /**
     * Checked at every call by both GVT contributors, so a later change to the electrical flag
     * takes effect without recreating them.
     */
    private boolean shouldDrawGVT() {
        return !this.createdByElectrical;
    }

    /**
     * Adds an image node representing the cutout to the elevation in the given container,
     * when the cutout sits on a cutout host and on the container's side.
     *
     * @param lodIndex  a zero based level of detail index (zero is the lowest resolution).
     * @param container the container to add the image node to.
     */
    public void draw2DElevation(int lodIndex, Ice2DContainer container, boolean isProxy, SolutionSetting settings) {
        // The cutout draws only when it sits on a cutout host and faces the container's side. The
        // image is looked up first in the container's cache by file name, then loaded and cached
        // there so other entities can share it. With a null file name, the node is built with a
        // null image.
        if (getParentEntity() != null && getParentEntity().isCutoutHost()) {
            if (container.getSide() == getSide()) {
                if (elevationImage == null) {
                    String fileName = getElevationBufferedImageFileName();
                    if (fileName != null) elevationImage = container.getBufferedImage(fileName);
                    if (elevationImage == null && fileName != null) {
                        elevationImage = GuiUtilities.createBufferedImage(fileName);
                        if (elevationImage != null) container.addBufferedImage(fileName, elevationImage);
                    }
                }

                imageNode = new Ice2DImageNode(getLayerName(), this, getEntWorldSpaceMatrix(), elevationImage,
                        getWidth(), getHeight());
                container.add(imageNode);

                if (hasVisibleWarning()) drawAngryElevation(container);

                super.draw2DElevation(lodIndex, container, isProxy, settings);
            }
        }
    }


    /**
     * Return the cutout side.  0 = Front, 1 = Back
     */
    public int getSide() {
        // A rotation within 0.001 of π counts as the back: 3.1412 gives 1, while 0 or 3π/2 give 0.
        return MathUtilities.isSameFloat(getRotation(), (float) Math.PI, 0.001F) ? 1 : 0;
    }

    public float getWallHeight() {
        // Only a direct AbstractWallSet parent supplies a height; any other parent, or none,
        // yields 0.
        if (getParent() != null && getParent() instanceof AbstractWallSet) {
            return ((AbstractWallSet) getParent()).getHeight();
        }
        return 0;
    }

    public float getItemQuantity() {
        return 1.0f;
    }


    /**
     * Removes the graphic represntations of the entity from the current solution.
     */
    public void destroy2D() {
        // Removing the 2D graphics also removes the elevation node.
        super.destroy2D();
        destroy2DElevation();
    }

    public void destroy2DElevation() {
        // Clearing the reference makes the next draw2DElevation create a fresh node. The parent
        // wall set is flagged so that its details are regenerated.
        super.destroy2DElevation();
        if (imageNode != null) {
            imageNode.removeFromParent();
            imageNode = null;
        }
        setParentDetailModified(true);
    }

    @Override
    protected void calculateGeometricCenter() {
        // Registers the geometric centre point at the local origin instead of deriving it from the
        // dimensions.
        addNamedPoint("geometricCenterPoint", new Point3f());
    }

    /**
     * Tells the system to draw this object using level of detail.
     */
    public boolean use2DLOD() {
        return true;
    }

    /**
     * Unlike draw3D, this keeps no references to the built nodes in fields and does not destroy
     * earlier ones. Children are drawn on every call, whether or not this entity was dirty.
     */
    public void draw3DForProxyEntity(Group parent, int currentLOD) {
        if (isDirty(currentLOD)) {
            setNotDirty(currentLOD);

            TransformGroup proxyTG = new TransformGroup();
            Transform3D proxyT = new Transform3D();
            Matrix4f matrix = Xith3DViewTransform.getViewMatrix();
            Matrix4f localWS = new Matrix4f();

            // The product applies the world matrix first and then the view matrix; the ASE matrix
            // appended later is applied before both.
            localWS.setIdentity();
            localWS.mul(matrix);
            localWS.mul(getEntWorldSpaceMatrix());
            TransformGroup debugTG = new TransformGroup();
            Transform3D debugT = new Transform3D();
            // Cloned because localWS is multiplied again on the next lines.
            debugT.set((Matrix4f) localWS.clone());

            localWS.mul(getEntityASETransformMatrix());
            proxyT.set(localWS);
            proxyTG.setTransform(proxyT);

            IceBranchGroup iceBranch = new IceBranchGroup(this);
            proxyTG.addChild(getTexturePolygon());

            Switch proxySwitch = new Switch();
            proxySwitch.addChild(new Group());
            proxySwitch.addChild(proxyTG);
            // Index 0 is an empty group, so selecting it hides the cutout without detaching it;
            // index 1 shows the polygon.
            proxySwitch.setWhichChild(1);

            iceBranch.addChild(proxySwitch);
            parent.addChild(iceBranch);

            transparencyLevelToggle();
        }
        drawChildren3DForProxyEntity(parent, currentLOD);
    }

    public void draw3D(Group parent, int currentLOD) {
        // Earlier 3D nodes are destroyed first so that repeated dirty draws do not stack copies.
        // The new nodes go into inherited fields, where destroy3D can find them next time.
        if (isDirty(currentLOD)) {
            setNotDirty(currentLOD);

            destroy3D();
            entityMainTG = new TransformGroup();
            entityMainT = new Transform3D();
            Matrix4f matrix = Xith3DViewTransform.getViewMatrix();
            Matrix4f localWS = new Matrix4f();

            localWS.setIdentity();
            localWS.mul(matrix);
            localWS.mul(getEntWorldSpaceMatrix());
            entityDebugTG = new TransformGroup();
            debugSwitch = new Switch();
            entityDebugT = new Transform3D();
            entityDebugT.set((Matrix4f) localWS.clone());

            localWS.mul(getEntityASETransformMatrix());
            entityMainT.set(localWS);
            entityMainTG.setTransform(entityMainT);

            iceBranch = new IceBranchGroup(this);
            model3D = getTexturePolygon();
            entityMainTG.addChild(model3D);

            layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(entityMainTG);
            // Index 1 shows the cutout; switching to the empty group at index 0 hides it while
            // keeping it in the graph.
            layer3DSwitch.setWhichChild(1);

            iceBranch.addChild(layer3DSwitch);
            parent.addChild(iceBranch);

            transparencyLevelToggle();
            syncSelections();
        }

        drawChildren3D(parent, currentLOD);
    }

    /**
     * Builds a centred, textured X by Z quad at y -3, e.g. X=30 and Z=12 give corners (15,-3,-6),
     * (15,-3,6), (-15,-3,6), (-15,-3,-6). Returns null when either ASE attribute is missing,
     * otherwise a shared copy of the group.
     */
    public Group getTexturePolygon() {
        float dim2Half = getZDimension() / 2.0f;
        float dim1Half = (getXDimension()) / 2;
        float y = -3.0f;
        Group phTG = new Group();
        Attribute pathAttr = getAttributeObject("ASE_Path");
        Attribute fileAttr = getAttributeObject("ASE_File");
        if (pathAttr == null || fileAttr == null) return null;
        TexturePolygon patch = new TexturePolygon(new Point3f(dim1Half, y, -dim2Half), new Point3f(dim1Half, y, dim2Half),
                new Point3f(-dim1Half, y, dim2Half), new Point3f(-dim1Half, y, -dim2Half), pathAttr.getValueAsString(),
                fileAttr.getValueAsString(), 1.0f, 1.0f);

        phTG.addChild(patch);

        return (Group) phTG.sharedCopy();
    }

    public boolean hasSameSignature(EntityObject entity) {
        // A null entity never matches; anything else is decided by the superclass.
        if (entity != null) return super.hasSameSignature(entity);
        return false;
    }

    public String toString() {
        String ret = "CutOut: " + hashCode() + " side :  " + getSide();
        ret += " , W: " + getWidth() + ", H: " + getHeight() + " @ " + getBasePoint3f();
        return ret;
    }


    public float getThickness() {
        return getYDimension();
    }

    /**
     * Compares only the X extents, each widened by half the buffer on both sides, so height is
     * ignored. For example, base x 0, width 10 and buffer 2 give [-6, 6]. The swaps keep min below
     * max when a dimension is negative.
     */
    public boolean isAboveOrBelow(BasicCutout c, float buffer) {
        float minX = getBasePoint3f().x - buffer / 2f - getXDimension() / 2f;
        float maxX = getBasePoint3f().x + getXDimension() / 2f + buffer / 2f;
        if (minX > maxX) {
            float t = maxX;
            maxX = minX;
            minX = t;
        }
        float cMinx = c.getBasePoint3f().x - buffer / 2f - c.getXDimension() / 2f;
        float cMaxX = c.getBasePoint3f().x + c.getXDimension() / 2f + buffer / 2f;
        if (cMinx > cMaxX) {
            float t = cMaxX;
            cMaxX = cMinx;
            cMinx = t;
        }
        // True if the ranges overlap by more than a single point, e.g. [-6, 6] against
        // [5, 11] is true; identical or enclosing ranges are true as well.
        if (minX < cMaxX && maxX > cMinx) return true;
        return false;
    }

    public boolean isNeedToCheckConflicted() {
        // An electrical-created cutout always reports that it needs checking, whatever the stored
        // flag says.
        return needToCheckConflicted || this.createdByElectrical;
    }

    public void setNeedToCheckConflicted(boolean needToCheckConflicted) {
        this.needToCheckConflicted = needToCheckConflicted;
    }

    public void clearWarnings() {
        // Checked before the superclass clears the warnings, since the conflicted-cutout warning
        // is gone afterwards.
        if (getWarning().hasConflictedCutout()) {
            setNeedToCheckConflicted(true);
        }
        super.clearWarnings();
    }

    /**
     * Parents other than AbstractWallSet are left untouched.
     */
    public void setParentDetailModified(boolean flag) {
        if (getParentEntity() instanceof AbstractWallSet) {
            ((AbstractWallSet) getParentEntity()).setDetailsModified(flag);
        }
    }

    public boolean shouldSave() {
        // Electrical-created cutouts are never persisted.
        return super.shouldSave() && !this.getCreatedByElectrical();
    }

    protected void writeXMLFields(net.lanmerex.xmlFiles.XMLWriter out,
                                  net.lanmerex.utilities.PersistentFileManager.FileWriter writer) throws java.io.IOException {
        super.writeXMLFields(out, writer);

    }

    protected void setFieldInfoFromXML(net.dalmedex.icebox.utilities.Node node,
                                       javax.swing.tree.DefaultMutableTreeNode xript,
                                       net.lanmerex.utilities.PersistentFileManager.FileReader parser) {
        super.setFieldInfoFromXML(node, xript, parser);

    }

    public void calculateLocalSpace() {
    }

    /**
     * Reads the option's electrical attribute, which is separate from createdByElectrical. A
     * missing attribute yields false and prints a console message.
     */
    public boolean isElectrical() {
        boolean r = false;
        BooleanAttribute a = (BooleanAttribute) getCurrentOption().getAttributeObject("DWL_Cutout_Is_Electrical");
        if (a != null) {
            r = a.getCurrentValue();
        } else {
            System.out.println("Cutout.isElectrical(), try to get cutout adjust value, Cannot find it for : " + this);
        }
        return r;
    }

    /**
     * Return the extended attribute values that are used to identify an object in
     * the system.
     */
    public Object[] getXDataValues() {
        // The identifier is built from hashCode, the same number that toString prints.
        Object[] values = new Object[2];
        values[0] = "Ice_Application";
        values[1] = "Ice_Cutout_" + this.hashCode();
        return values;
    }

    @Override
    public void getManufacturingDescription(Collection<String> descriptions) {
        super.getManufacturingDescription(descriptions);

        // The size check covers the whole collection, so the fallback is added only when neither
        // the caller nor the superclass has put in any description.
        if (descriptions.size() == 0 ) {
            descriptions.add("Cutout");
        }
    }

    @Override
    public void setSelected(boolean isSelected, Solution solution) {
        Object parent = null;
        super.setSelected(isSelected, solution);

        // Only GenericAssembly children follow the selection state. Every child must be an
        // EntityObject, or the cast throws.
        for (Iterator iter = this.getChildren(); iter.hasNext();) {
            EntityObject obj = (EntityObject)iter.next();
            if (obj instanceof GenericAssembly) {
                ((GenericAssembly)obj).setSelected(isSelected, solution);
            }
        }
    }

    public Iterator getSelectionChildren() {
        return createSelectionIterator();
    }

    public void setCreatedByElectrical(boolean createdByElectrical) {
        this.createdByElectrical = createdByElectrical;
    }

    public boolean getCreatedByElectrical() {
        return this.createdByElectrical;
    }

    public int getRealSide() {
        // For this class the real side is the same as getSide.
        return getSide();
    }

    public void drawCad(ICadTreeNode cadRoot, int currentLOD) {
        // Only the dirty flag depends on the LOD; the block reference below is updated on every
        // call.
        if (isDirty(currentLOD)) {
            setNotDirty(currentLOD);
        }

        // Non-electrical cutouts create the block reference on the first call, with scheduled
        // action 0, and on later calls update it with action 2. Block names change only when the
        // option changed. An electrical cutout that still has a block loses it. Warnings and
        // children are drawn in every case.
        if (!this.createdByElectrical) {
            // layer index 2 of the CAD root
            ICadLayerTreeNode eleLayer = ((ICadRootNode)cadRoot).getLayers().get(2);
            Point3f point = new Point3f(0, -4.0f, 0);
            // transform writes the world-space result back into point.
            this.getEntWorldSpaceMatrix().transform(point);
            if (this.blockRefNode == null) {
                this.blockRefNode = new ICadBlockRefNode(this, this.get2DCadBlockFileName(),
                        this.get2DCadBlockPathAndFile(), point, this.getRotationWorldSpace() + this.blockRotation.y,
                        this.getXDimension(), this.getYDimension(), this.getZDimension());
                this.blockRefNode.setScheduledAction(0);
                eleLayer.addChild(this.blockRefNode);
            } else {
                if (this.optionChangedCadFlag) {
                    this.blockRefNode.setBlockName(this.get2DCadBlockFileName());
                    this.blockRefNode.setBlockPathFileName(this.get2DCadBlockPathAndFile());
                }
                this.blockRefNode.setInsertionPoint(point);
                this.blockRefNode.setRotation(this.getRotationWorldSpace() + this.blockRotation.y);
                this.blockRefNode.setXScale(this.getXDimension());
                this.blockRefNode.setYScale(this.getYDimension());
                this.blockRefNode.setZScale(this.getZDimension());
                this.blockRefNode.setScheduledAction(2);
            }
        } else if (this.blockRefNode != null) {
            this.destroyCad();
        }

        drawCadWarning(cadRoot);

        drawChildrenCad(cadRoot, currentLOD);
    }

    /**
     * Follows the same pattern as drawCad: the dirty flag is cleared, the block is updated only
     * for non-electrical cutouts, and warnings and children are always drawn.
     */
    public void drawIceCadDotNet(int currentLOD, IceCadNodeContainer cadFile, IceCadIceApp iceApp) {
        if (isDirty(currentLOD)) {
            setNotDirty(currentLOD);
        }

        if (!this.createdByElectrical) {
            updateIceCadBlockRefNode(cadFile, iceApp);
        }

        drawIceCadWarningDotNet(cadFile);

        drawChildrenIceCadDotNet(currentLOD, cadFile, iceApp);
    }

    public Point3f getIceCadPosition() {
        // Uses the same local offset (0, -4, 0) as the insertion point in drawCad.
        Point3f result = new Point3f(0, -4.0f, 0);
        this.getEntWorldSpaceMatrix().transform(result);
        return result;
    }

    protected Point3f getIceCadScale() {
        Point3f scale = new Point3f(getXDimension(), getYDimension(), getZDimension());
        return scale;
    }

    protected void calculateNamedScales() {
        super.calculateNamedScales();

        // Creates SVG_Scale on the first call, then rescales only x with the width, e.g. X=30
        // gives 4.3272, 1, 1.
        Vector3f v = getNamedScaleLocal("SVG_Scale");
        if (v == null) {
            v = new Vector3f();
            addNamedScale("SVG_Scale", v);
        }
        v.set(0.14424f * getXDimension(), 1.0f, 1.0f);
    }

    protected Vector<String> getCadElevationScript(ElevationEntity parent) {
        return super.getCadElevationScript(parent);
    }

    public void stopRotate2D(Solution s) {
        // Ending a 2D rotation only clears the solution's selection, which matches rotation being
        // disabled in the constructor.
        s.setSelected(false, s);
    }

    protected void populateDraw2DProvisoryAspectMain(IceDraw2DProvisoryAspect aspectMain) {
        // IceBoxApp.USE_LIGHT_GVT picks the contributor type, and both variants add shouldDrawGVT
        // to the superclass's enabled test.
        if(IceBoxApp.USE_LIGHT_GVT) aspectMain.addContributor(new LightGVTPlanProvisionalDrawContributor() {
            protected boolean isContributionEnabled(int currentLOD, IceEntity entity, Ice2DContainer container,
                                                SolutionSetting settings) {
                return shouldDrawGVT() && super.isContributionEnabled(currentLOD, entity, container, settings);
            }
        });
        else aspectMain.addContributor(new GVTPlanProvisionalDrawContributor() {
            protected boolean isContributionEnabled(int currentLOD, IceEntity entity, Ice2DContainer container,
                                                SolutionSetting settings) {
                return shouldDrawGVT() && super.isContributionEnabled(currentLOD, entity, container, settings);
            }
        });
    }

}
