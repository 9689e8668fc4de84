/*
 * An accessory entity that keeps the transformable base behaviour but always uses the first CAD
 * layer (LAYER_0) and the "Accessories" editor category. Its geometric center is the local origin.
 * solve refreshes the option and child types only when the entity is modified, but it runs
 * floorInteraction on every pass before the superclass solve.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class BasicAccessory extends TransformableEntity {

    public BasicAccessory(String assetID, TypeObject type, OptionObject optionObj) {
        super(assetID, type, optionObj);
    }

    @Override
    public EntityObject frameClone(EntityObject eo) {
        // Copies keep the same id, type and option, and buildFrameClone returns the passed copy
        // after the superclass has filled it.
        BasicAccessory bs2D = new BasicAccessory(getId(), this.currentType, this.currentOption);
        return buildFrameClone(bs2D, eo);
    }

    public EntityObject buildFrameClone(BasicAccessory baseObject, EntityObject eo) {
        super.buildFrameClone(baseObject, eo);
        return baseObject;
    }

    @Override
    public void solve() {
        if (isModified()) {
            modifyCurrentOption();
            validateChildTypes();
        }
        // Runs whether or not the entity was modified.
        floorInteraction();

        super.solve();
    }

    public BasicAccessory buildClone(BasicAccessory accessory) {
        super.buildClone(accessory);
        return accessory;
    }

    @Override
    public void calculateLocalSpace() {
        super.calculateLocalSpace();
    }

    @Override
    protected void calculateGeometricCenter() {
        // The center is always the local origin, whatever the accessory's size.
        addNamedPoint("geometricCenterPoint", new Point3f());
    }

    @Override
    public Object clone() {
        BasicAccessory bs2D = new BasicAccessory(getId(), this.currentType, this.currentOption);
        return buildClone(bs2D);
    }

    public boolean shouldUseTransformableDrawCAD() {
        return true;
    }

    @Override
    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter) throws IOException {
        super.writeXMLFields(xmlWriter, fileWriter);
    }

    @Override
    protected void setFieldInfoFromXML(Node engineNode, DefaultMutableTreeNode profileNode, PersistentFileManager.FileReader reader) {
        super.setFieldInfoFromXML(engineNode, profileNode, reader);
    }

    @Override
    public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode rootNode) {
        // Always picks the first entry of the root's layer list.
        return rootNode.getRootNode().getLayers().get(0);
    }

    @Override
    protected IceCadLayer getCadLayer(IceCadNodeContainer parentContainer) {
        return CadLayer.LAYER_0.getLayer();
    }

    @Override
    public String getPropertyEditorCategoryDefault() {
        return "Accessories";
    }
}
