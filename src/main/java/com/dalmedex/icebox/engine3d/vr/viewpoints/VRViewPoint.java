/*
 * A placeable VR destination in the scene: a transformable entity with a fixed 10-unit size and
 * its centre at the local origin. It draws a 2D marker made of a circle, a V with a direction
 * arrow, and an unrotated label. Its right-click menu offers a jump to it through
 * GoToVRDestinationAction. Only in the main solution does it capture a dialog thumbnail and push
 * itself to SceneGraphTransmitter on calculate, and remove itself from every transmitter avenue on
 * destroy. Its ordering index is stored in the save file, while its label and floor level are
 * attributes.
 */
package com.dalmedex.icebox.engine3d.vr.viewpoints;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.actions.GoToVRDestinationAction;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class VRViewPoint extends TransformableEntity implements VRDestination {

    /**
     * Shared by the circle outline and fill, the arrow, and, darkened, the label.
     */
    private static final Color VIEWPOINT_COLOR = new Color(139, 112, 186);
    /**
     * Ordering index among destinations, assigned by VRMovementDialog.getNextIndex and replaced by
     * setIndex or by the value loaded from XML.
     */
    private int uiIndex = -1;
    /**
     * Whatever setCachedThumbnail last stored; null until then.
     */
    private BufferedImage cachedThumbnail;
    public static final String TYPE = "VRViewPoint_Type";

    public VRViewPoint(String newId, TypeObject typeObject, OptionObject currentOption) {
        super(newId, typeObject, currentOption);
        // The next index is requested within IceBoxApp's current solution.
        uiIndex = VRMovementDialog.getNextIndex(this, IceBoxApp.getCurrentSolution());
    }

    @Override
    public Object clone() {
        VRViewPoint vrsp = new VRViewPoint(getId(), currentType, currentOption);
        // The copy keeps the same id; base state is copied by buildClone.
        return buildClone(vrsp);
    }

    public VRViewPoint buildClone(VRViewPoint clone) {
        super.buildClone(clone);
        // Set after super.buildClone so the clone ends up with its own next index rather than the
        // original's.
        clone.uiIndex = VRMovementDialog.getNextIndex(clone, IceBoxApp.getCurrentSolution());
        return clone;
    }
    
    @Override
    public void calculate() {
        super.calculate();
        
        //Update Thumbnail picture
        Solution solution = NodeAspectUtilities.getSolution(this);
        // Thumbnail capture and the transmitter update happen only in the main solution; other
        // solutions just calculate.
        if (solution.isMainSolution()) {
            // The flag passed to updateVRDestination below is true only when this entity is
            // element 0 of the sorted list.
            VRMovementDialog.captureThumbnailForDialog(this);
            
            //If the current viewpoint is the first viewpoint in the sorted list, send it to Unigine as the default position.
            SceneGraphTransmitter.updateVRDestination(this, this == VRMovementDialog.getSortedVRDestinationList(solution).get(0));
        }
    }

    @Override
    public void solve() {
        super.solve();
    }

    @Override
    protected void calculateDimensions() {        
        // Fixed at 10 on each axis regardless of attributes; draw2D uses X and Y as the circle's
        // width and height.
        setXDimension(10f);
        setYDimension(10f);
        setZDimension(10f);        
    }

    @Override
    protected void calculateDimensionsCenterPoint() {
        calculateDimensions();        
        Point3f geometricCenter = null;
        // The centre is always the local origin, which is why the go-to action's offset reduces to
        // this entity's world translation.
        setGeometricCenterPointLocal(new Point3f(0f, 0f, 0f));
    }

    @Override
    public void gatherRightClickActions(Solution solution, JPopupMenu jPopupMenu) {
        super.gatherRightClickActions(solution, jPopupMenu);

        // Counts selected VR destinations and remembers the last one found.
        SnapshotVector selectedNodes = solution.getSelectedEntities();
        VRDestination vrViewPoint = null;
        int countSelectedViewpoints = 0;
        
        // Search for VR destinations among the selected objects
        for (int i = 0; i < selectedNodes.size(); ++i) {
            Selectable s = (Selectable) selectedNodes.get(i);
            if (s instanceof VRDestination) {
                ++countSelectedViewpoints;
                vrViewPoint = (VRDestination) s;
            }
        }

        //If the right-clicked item is the only selected VR destination, offer the "Go to..." option.        
        if (countSelectedViewpoints == 1 && vrViewPoint == this) {
            jPopupMenu.add(new GoToVRDestinationAction("Go to Viewpoint", solution, vrViewPoint));
        }
    }

    
    /************************* 2D *******************************/
    private Ice2DNode containerNode;
    private Ice2DShapeNode circleNode;
    private Ice2DShapeNode arrowNode;
    private Ice2DTextNode debugNode;
    private Ice2DTextNode textNode;
    private Ice2DTextNode captionNode;
    private Path2D.Float arrow;
    private Ellipse2D.Float head;

    @Override
    public Ice2DNode getIce2DNode() {
        return containerNode;
    }

    @Override
    public void draw2D(int dirtyFlags, Ice2DContainer currentContainer, SolutionSetting solutionSettings) {
        // Children are drawn on every call; this entity's own nodes are rebuilt only when dirty,
        // and setNotDirty clears the flag at the end.
        drawChildren2D(dirtyFlags, currentContainer, solutionSettings);

        if (isDirty(dirtyFlags)) {

            Point3f center = getGeometricCenterPointLocal();
            // Centred on the local centre; with the default 10 x 10 size and centre at the origin
            // it spans -5 to 5 on both axes.
            head = new Ellipse2D.Float((center.x - getXDimension() * 0.5f), center.y - getYDimension() * 0.5f, getXDimension(), getYDimension());
            arrow = new Path2D.Float();
            // Two strokes from the centre to (+20, +20) and (-20, +20) form a V opening toward +Y.
            arrow.moveTo(center.x, center.y);
            arrow.lineTo(center.x + 20, center.y + 20);

            arrow.moveTo(center.x, center.y);
            arrow.lineTo(center.x - 20, center.y + 20);

            // Direction arrow
            arrow.moveTo(center.x, center.y);
            // With the default size the shaft ends at y = 5 + 10 = 15; the two barbs run back to
            // (±4, 11).
            arrow.lineTo(center.x, center.y + getYDimension() * 0.5f + 10f);
            arrow.lineTo(center.x + 4, center.y + getYDimension() * 0.5f + 10f - 4f);

            arrow.moveTo(center.x, center.y + getYDimension() * 0.5f + 10f);
            arrow.lineTo(center.x - 4, center.y + getYDimension() * 0.5f + 10f - 4f);

            // The first dirty draw creates the nodes; later draws reuse them and refresh shape,
            // matrix and label text.
            if (this.containerNode == null) {
                this.containerNode = new Ice2DNode(getLayerName());
                this.circleNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), head);
                this.circleNode.setColor(VIEWPOINT_COLOR);
                this.circleNode.setStroke(3f);
                this.circleNode.setFillColor(VIEWPOINT_COLOR);
                this.circleNode.setFillOpacity(0.3f);
                this.circleNode.setSelectedStroke(2.0f);
                this.circleNode.setPseudoMoveable(true);

                this.arrowNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), arrow);
                this.arrowNode.setColor(VIEWPOINT_COLOR);
                this.arrowNode.setStroke(3f);
                this.arrowNode.setFillOpacity(0f);
                this.arrowNode.setSelectedStroke(2.0f);
                this.arrowNode.setSelectable(true);
                this.arrowNode.setPseudoMoveable(true);

                // The label gets its own matrix copy, which setTextNodePlacement then replaces.
                this.textNode = new Ice2DTextNode(getLayerName(), this, new Matrix4f(getEntWorldSpaceMatrix()), getUiName(), VIEWPOINT_COLOR.darker(), new Point3f(0f, 0f, 0f));
                this.textNode.setFont(new Font("Tahoma", Font.PLAIN, 10));
                this.textNode.setCentered(true);

            } else {
                this.circleNode.setShape(head);
                this.circleNode.setMatrix(getEntWorldSpaceMatrix());
                this.circleNode.setPseudoMoveable(true);
                this.circleNode.setFillColor(VIEWPOINT_COLOR);

                this.arrowNode.setShape(arrow);
                this.arrowNode.setMatrix(getEntWorldSpaceMatrix());
                this.arrowNode.setPseudoMoveable(true);
                this.textNode.setText(getUiName());
            }           
            
            setTextNodePlacement(center);
            // Every add is guarded by a contains check, so repeated dirty draws do not duplicate
            // nodes in the container or its children.
            if (!currentContainer.containsNode(containerNode)) {
                currentContainer.add(containerNode);
            }

            Vector childNodes = containerNode.getChildVector();
            if (!childNodes.contains(this.circleNode)) {
                this.containerNode.add(this.circleNode);
            }
            if (!childNodes.contains(this.arrowNode)) {
                this.containerNode.add(this.arrowNode);
            }
            if (!childNodes.contains(this.textNode)) {
                Solution solution = NodeAspectUtilities.getSolution(this);
                // The label appears only when this entity belongs to the main solution.
                if (solution.isMainSolution()) {
                    this.containerNode.add(this.textNode);
                }
            }

            if (IceBoxApp.VERBOSE_LINES) {
                // Shows the assembly index in blue at (X/2, Y) in the entity's frame.
                debugNode = new Ice2DTextNode("Debug", this, getEntWorldSpaceMatrix(), getAssemblyIndex() + "", Color.blue, new Point3f(getXDimension() / 2, getYDimension(), 0f));
                currentContainer.add(debugNode);
            }

            drawBoundingCubeNode(currentContainer);
            drawNamedPointsDebug(currentContainer);
            drawWarning(currentContainer);
            setNotDirty(dirtyFlags);
        }
    }

    /**
     * Keeps the world translation but drops rotation, so the label always sits upright below the
     * marker.
     */
    private void setTextNodePlacement(Point3f center) {

        // Place the label below the viewpoint without rotation. The offset is 20 when the
        // viewpoint's Y axis points straight along +Y and grows to 35 as it tilts away.
        Matrix3f rotate = new Matrix3f();
        rotate.setIdentity();
        
        
        Matrix4f mat = new Matrix4f(getEntWorldSpaceMatrix());
        // Column 1 of the world matrix, the local Y axis in world space; its dot product with +Y
        // sets how far the label is pushed down.
        Vector3f vrCamRotation = new Vector3f(mat.m01, mat.m11, mat.m21);
        Vector3f down = new Vector3f(0f, 1f, 0f);

        // The rotation becomes identity; vecmath keeps the translation and reapplies the existing
        // scale.
        mat.setRotation(rotate);
        float maxLength = 10f;
        float lineHeight;
        if (vrCamRotation.dot(down) > 0f) {
            // For a dot of 0.5, lineHeight is 20 + 0.5 × 15 = 27.5.
            lineHeight = maxLength + 10.0f + ((1f - vrCamRotation.dot(down)) * (maxLength * 1.5f));
        } else { 
            lineHeight = maxLength + 10f + (maxLength * 1.5f);
        }        
        this.textNode.setMatrix(mat);
        // With the default size and a dot of 1, the insert point lands at y = 0 - 5 - 20 = -25.
        this.textNode.setInsertPoint(new Point3f(center.x, center.y - getYDimension() * 0.5f - lineHeight, 0f));
    }

    @Override
    public String getDefaultLayerName() {
        return "Viewpoints";
    }
    
    /**
     * Destroys the VR destination in all available avenues
     */
    @Override
    public void destroy() {
        // Avenues are told to drop this destination only while the Unigine thread runs and only
        // for the main solution; super.destroy runs in every case.
        if (SceneGraphTransmitter.isUnigineThreadRunning()) {
            Solution solution = NodeAspectUtilities.getSolution(this);
            if (solution.isMainSolution()) {
                for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                    avenue.destroyVRDestination(this.getUniqueId());
                }
            }
        }
        super.destroy();
    }

    @Override
    public void destroy2DAsset() {
        super.destroy2DAsset();
        // Nulling the nodes makes the next draw2D build fresh ones instead of reusing detached
        // nodes.
        circleNode = null;
        arrowNode = null;
        debugNode = null;
        textNode = null;
        containerNode = null;
    }
    
    @Override
    public void cutFromTree2D() {
        super.cutFromTree2D();

        // Each node is detached only if it exists, so this is harmless before the first draw or
        // after destroy2DAsset.
        if (circleNode != null) {
            circleNode.removeFromParent();
        }
        if (debugNode != null) {
            debugNode.removeFromParent();
        }
        if (captionNode != null) {
            captionNode.removeFromParent();
        }
        if (arrowNode != null) {
            arrowNode.removeFromParent();
        }
        if (textNode != null) {
            textNode.removeFromParent();
        }
        if (containerNode != null) {
            containerNode.removeFromParent();
        }
    }
    
    /************************** AutoFloor *******************************/
    
    /**
     * Viewpoints do not contribute to the autofloor bounds.
     * @return boolean
     */
    @Override
    public boolean contributeToAutofloorBounds() {
        return false;
    }

    /************************ SAVE FILE SERIALIZATION *******************/
    @Override
    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode _dtsReaderAnchor, PersistentFileManager.FileReader reader) {
        super.setFieldInfoFromXML(node, _dtsReaderAnchor, reader);
        
        // A file without a uiIndex element loads as 0.
        uiIndex = XmlFileUtilities.getIntValueFromXML("uiIndex", node, 0);
    }

    @Override
    protected void writeXMLFields(XMLWriter output, PersistentFileManager.FileWriter writer) throws IOException {
        super.writeXMLFields(output, writer);
     
        // Written as a decimal string, which setFieldInfoFromXML reads back.
        output.writeTextElement("uiIndex", "" + uiIndex);
    }

    ////////////////////////// VRDESTINATION //////////////////
    
    @Override
    public int getIndex() {
        return uiIndex;
    }
    
    @Override
    public void setIndex(int uiIndex) {
        this.uiIndex = uiIndex;
    }

    @Override
    public void setUiName(String name) {
        // The label lives in the VRDestinationLabel attribute, which getUiName reads and draw2D
        // shows as the label text.
        modifyAttributeValue("VRDestinationLabel", name);
    }

    @Override
    public String getUiName() {
        return getAttributeValueAsString("VRDestinationLabel");
    }

    @Override
    public BufferedImage getCachedThumbnail() {
        return cachedThumbnail;
    }

    @Override
    public void setCachedThumbnail(BufferedImage screenShot) {
        cachedThumbnail = screenShot;
    }

    @Override
    public double getFloorLevel() {
        // The VRDestinationFloorLevel attribute is read as a float and widened to double.
        return getAttributeValueAsFloat("VRDestinationFloorLevel");
    }
}
