/*
 * Represents an outlet that takes part in circuiting through its own ElectricalNode and
 * OutletConnectionEntity. Lifecycle calls flow into these helpers. A modified solve and a removal
 * from the tree make the node check for a rebuild and register or unregister the connection
 * entity, and an option change validates the connection group. XML fields pass through to the
 * connection entity after the parent's. The Ground_Pin_Orientation attribute decides both the
 * named rotations and whether the elevation image is turned. As a path endpoint the outlet is
 * never a shooter or a target and always counts as fully connected.
 */
package net.dalmedex.catalogs.cableSystem;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.OutletConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalNode;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.OutletNode;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;

public class Outlet extends TransformableTriggerUser implements Moveable3D, ElectricalPathableEntity {
    private AssetFlattener assetFlattener = new AssetFlattener(this);
    /**
     * Set during field initialization by the overridable createElectricalNode, so a subclass
     * override runs before that subclass's own fields are assigned.
     */
    protected ElectricalNode node = createElectricalNode();
    private OutletConnectionEntity connectionEntity = new OutletConnectionEntity(this);
    public Outlet(String id, TypeObject lwType, OptionObject currentOption)
    {
        super(id, lwType, currentOption);
    }

    public Object clone() {
        return buildClone(new Outlet(getId(), currentType, currentOption));
    }

    public EntityObject frameClone(EntityObject topParent) {
        return buildFrameClone(new Outlet(getId(), getCurrentType(), getCurrentOption()), topParent);
    }

    public Outlet buildClone(Outlet outlet) {
        super.buildClone(outlet);
        // The new outlet already has its own node and connection entity from field initialization.
        // Only the connection entity is replaced, by a copy tied to the clone.
        outlet.connectionEntity = connectionEntity.clone(outlet);
        return outlet;
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        addNamedPoint("SVG_POS", new Point3f(0, 0, assetFlattener.isXRot() ? getXDimension()/2 : 0));
    }

    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
        // A missing attribute defaults to the empty string, so only a case-insensitive "up"
        // selects these rotations; any other value takes the else branch.
        if (getAttributeValueAsString("Ground_Pin_Orientation", "").equalsIgnoreCase("up")) {
            addNamedRotation("ASE_ROT", new Vector3f((float) Math.toRadians(180), (float) Math.toRadians(-90), (float) Math.toRadians(90)));
            // Here the SVG Y rotation is 0 under an x rotation and -180 degrees otherwise, the
            // reverse of the else branch's choice.
            addNamedRotation("SVG_ROT", new Vector3f((float) Math.toRadians(180), assetFlattener.isXRot() ? 0 : (float) Math.toRadians(-180), 0));
        }
        else {
            addNamedRotation("ASE_ROT", new Vector3f(0, (float) Math.toRadians(90), (float) Math.toRadians(90)));
            addNamedRotation("SVG_ROT", new Vector3f(0, assetFlattener.isXRot() ? (float) Math.toRadians(180) : 0, 0));
        }
    }

    protected AssetFlattener getAssetFlattener() {
        return assetFlattener;
    }

    public float getCadWorldRotation() {
        return assetFlattener.getWorldRotation();
    }

    public void calculateEntityWorldSpaceMatrix() {
        super.calculateEntityWorldSpaceMatrix();
        assetFlattener.calculateWorldGVTMatrix();
    }

    public Matrix4f getWorldMatrixForGVTPlan() {
        return assetFlattener.getWorldMatrixForGVTPlan();
    }

    public Integer getLoad() {
        // Returns null when the attribute is absent; a present value that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        String load = getAttributeValueAsString("Electrical_Load");
        if (load != null)
            return Integer.parseInt(load);
        else
            return null;
    }

    public boolean isAuto3DShadow() {
        return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
    }

    public String getPropertyEditorCategoryDefault() {
        return "Outlet Properties";
    }

    public void solve() {
        // Circuit bookkeeping runs only for modified outlets, and always before the parent solve.
        if (isModified()) {
            node.checkNeedsRebuild();
            connectionEntity.registerEntityPointer();
        }
        super.solve();
    }

    public void cutFromTree() {
        // The connection entity is unregistered while the outlet is still in the tree. The node
        // checks for a rebuild only after the cut.
        connectionEntity.unRegisterEntityPointer();
        super.cutFromTree();
        node.checkNeedsRebuild();
    }

    public boolean isShooter() {
        return false;
    }

    public boolean isTarget(HashSet<ElectricalPathableEntity> alreadyCheckedNodes) {
        return false;
    }

    public boolean isFullyConnected() {
        return true;
    }

    public boolean isConnected() {
        // True only when a direct child of class ElectricalCableConnection exists, independent of
        // isFullyConnected.
        return (getChildByClass(ElectricalCableConnection.class) != null);
    }

    public boolean wireToSlab() {
        return true;
    }

    public boolean wireToDeck() {
        return true;
    }

    @Override
    public boolean isElectricalComponent() {
        return true;
    }

    public boolean floatPassiveTriggerWarningToParent() {
        return super.floatPassiveTriggerWarningToParent();
    }

    // Mirror the image on both axes if the ground pin orientation is "up"
    protected BufferedImage getElevationImageAppliedFinish(Ice2DContainer ice2DContainer) {
        // Each destination pixel (x, y) takes source pixel (w-1-x, h-1-y), which turns the image
        // 180 degrees; in a 4 by 3 image, (0, 0) receives (3, 2). Width, height and image type are
        // kept.
        if (getAttributeValueAsString("Ground_Pin_Orientation", "").equalsIgnoreCase("up")) {
            BufferedImage imageToMirror = super.getElevationImageAppliedFinish(ice2DContainer);
            BufferedImage mirrorImage = new BufferedImage(imageToMirror.getWidth(), imageToMirror.getHeight(), imageToMirror.getType());
            int xMirror = imageToMirror.getWidth()-1;
            for (int x=0; x<imageToMirror.getWidth(); x++) {
                int yMirror = imageToMirror.getHeight()-1;
                for (int y=0; y<imageToMirror.getHeight(); y++) {
                    mirrorImage.setRGB(x, y, imageToMirror.getRGB(xMirror, yMirror));
                    yMirror--;
                }
                xMirror--;
            }
            return mirrorImage;
        }
        else
            return super.getElevationImageAppliedFinish(ice2DContainer);
    }

    protected ElectricalNode createElectricalNode() {
        return new OutletNode(this);
    }

    public ElectricalNode getElectricalNode() {
        return node;
    }

    @Override
    public void modifyCurrentOption() {
        super.modifyCurrentOption();
        // The connection group is validated only after the parent has applied the option change.
        connectionEntity.validateConnectionGroup();
    }

    @Override
    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
        super.writeXMLFields(writer, fileWriter);
        // Connection fields follow the parent's fields here, and setFieldInfoFromXML reads them in
        // the same parent-first order.
        connectionEntity.writeXMLFields(writer);
    }

    @Override
    protected void setFieldInfoFromXML(Node child, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader fileReader) {
        super.setFieldInfoFromXML(child, treeNode, fileReader);
        connectionEntity.setFieldInfoFromXML(child);
    }
}
