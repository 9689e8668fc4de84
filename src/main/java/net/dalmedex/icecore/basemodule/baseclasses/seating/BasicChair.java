/*
 * A seating entity that tries to snap itself against GeneralSnapSet and Solution entities when its
 * initial calculation finds it modified. It picks a level of detail from camera distance and
 * builds its proxy 3D subtree inside a level-of-detail switch. The constructors register named
 * points and a rotation that calculateNamedPoints later positions from the dimensions.
 * addToSolution raises a justAddedToSolution flag and solve lowers it. Deleting an unselected
 * chair whose parent is a GeneralSnapSet puts it back into the tree instead.
 */
package net.dalmedex.icecore.basemodule.baseclasses.seating;

import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

public class BasicChair extends TransformableTriggerUser implements LODable, Mirrorable {
    /**
     * Snap helper bound to this chair; doInitialCalculate calls trySnap on it only when the chair
     * is modified.
     */
    private EntityBoundsIntersectSnapper snapper = new EntityBoundsIntersectSnapper(this, 0.0f, GeneralSnapSet.class, Solution.class);

    public BasicChair(String id, TypeObject type) {
        this(id, type, type.getDefaultOption());
    }

    /**
     * Named points and the rotation are registered right after super, so calculateNamedPoints can
     * look up Chair_SVG and set it in place.
     */
    public BasicChair(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
        this.setupNamedPoints();
        this.setupNamedRotations();
    }

    /**
     * Builds a fresh chair with the same id, type and option, then lets the inherited buildClone
     * copy the remaining state onto it.
     */
    public Object clone() {
        BasicChair cloneTarget = new BasicChair(this.getId(), this.getCurrentType(), this.getCurrentOption());
        return this.buildClone(cloneTarget);
    }

    /**
     * Half of each dimension from the local origin; a 20 x 24 x 36 chair gives (10, 12, 18).
     */
    protected void calculateGeometricCenter() {
        this.addNamedPoint("geometricCenterPoint", new Point3f(this.getXDimension() / 2.0f, this.getYDimension() / 2.0f, this.getZDimension() / 2.0f));
    }

    /**
     * The flag is cleared only after the inherited solve, so it stays true for that whole first
     * solve after insertion.
     */
    public void solve() {
        super.solve();
        this.justAddedToSolution = false;
    }

    protected void doInitialCalculate() {
        super.doInitialCalculate();
        if (this.isModified()) {
            this.snapper.trySnap();
        }
    }

    public void calculate() {
        super.calculate();
    }

    public String getSKU() {
        return this.getCurrentOption().getId();
    }

    /**
     * Rebuilds the quote entries from scratch. Both lists are cleared and null nodes are skipped.
     * Each remaining first-level node becomes one QuoteMaterialContainer, built from its final
     * material's description, order code and small icon path.
     */
    public void compileMaterialList() {
        Vector childEntities = this.getFirstLevelMaterialNodes();
        QuoteMaterialContainer finalQMC = null;
        MaterialEntity entFinalMaterial = null;
        MaterialEntity materialNode = null;
        // One tag per node position, indexed by the loop counter; fourteen positions exist.
        String[] materialTags = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        this.materials.clear();
        this.materialsList.clear();
        String description = "";
        for (int i = 0; i < childEntities.size(); ++i) {
            materialNode = (MaterialEntity)childEntities.elementAt(i);
            entFinalMaterial = materialNode;
            if (materialNode == null) continue;
            entFinalMaterial = materialNode.getFinalMaterial();
            String iPath = entFinalMaterial.getCurrentOption().getAttributeValueAsString("Option_Icon_Path");
            String iFile = entFinalMaterial.getCurrentOption().getAttributeValueAsString("Option_Small_Icon_File");
            // String.valueOf turns a missing icon path into the text "null" rather than throwing.
            String path = String.valueOf(iPath) + iFile;
            finalQMC = new QuoteMaterialContainer(materialNode, String.valueOf(materialTags[i]) + ": " + entFinalMaterial.getMaterialDescription(), entFinalMaterial.getMaterialDescription(), materialTags[i], entFinalMaterial.getOrderCode(), path);
            this.materials.addElement(finalQMC);
            this.setDescription("");
        }
    }


    /**
     * Null or the already current option is ignored. An option outside the type's possible options
     * is not taken, and the current one falls back to the type default only if it is itself no
     * longer possible. In all other cases the attributes are rebuilt and the chair is marked
     * modified, even when the request was not taken.
     */
    public void setCurrentOption(OptionObject optionObject) {
        if (optionObject == null || optionObject == this.currentOption) {
            return;
        }
        if (!this.currentType.getPossibleOptionVector().contains(optionObject)) {
            if (!this.currentType.getPossibleOptionVector().contains(this.getCurrentOption())) {
                this.currentOption = this.currentType.getDefaultOption();
            }
        } else {
            this.currentOption = optionObject;
        }
        this.getAttributeHashMap().clear();
        this.migrateAttributeHashMap();
        this.setModified(true);
    }

    public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode parent) {
        return parent.getRootNode().getLayers().get(0);
    }

    protected IceCadLayer getCadLayer(IceCadNodeContainer parent) {
        return CadLayer.LAYER_0.getLayer();
    }

    /**
     * Raised before delegating, so the flag is already true while the inherited addToSolution
     * runs.
     */
    public void addToSolution(Solution solution) {
        this.justAddedToSolution = true;
        super.addToSolution(solution);
    }

    public void addToCutSolution(Vector v1, Vector v2, Solution s, boolean b) {
        this.setModified(true);
        super.addToCutSolution(v1, v2, s, b);
    }

    public boolean use3DLOD() {
        return true;
    }

    /**
     * Without the global auto-LOD switch, the level comes from the distance to the world base
     * point: under 500 gives 5, under 800 gives 4, under 1000 gives 3, under 1500 gives 2,
     * otherwise 1. For example, 650 gives 4 and exactly 1500 gives 1.
     */
    public void applyLODs(Point3f cplp) {
        if (IceBoxApp.USE_AUTO_LOD) {
            super.applyLODs(cplp);
        } else {
            float distance = cplp.distance(this.getBasePointWorldSpace());
            if (distance < 500.0f) {
                this.set3DLodLevel(5);
            } else if (distance < 800.0f) {
                this.set3DLodLevel(4);
            } else if (distance < 1000.0f) {
                this.set3DLodLevel(3);
            } else if (distance < 1500.0f) {
                this.set3DLodLevel(2);
            } else {
                this.set3DLodLevel(1);
            }
        }
    }

    /**
     * Does nothing without a switch or when that child is already selected.
     */
    public void set3DLodLevel(int num) {
        if (this.genericLODSwitch != null && this.genericLODSwitch.getWhichChild() != num) {
            this.genericLODSwitch.setWhichChild(num);
        }
    }

    /**
     * A 20 by 24 chair puts Chair_SVG at (-10, 12, 0).
     */
    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        this.getNamedPointLocal("Chair_SVG").set(-this.getXDimension() / 2.0f, this.getYDimension() / 2.0f, 0.0f);
    }

    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
    }

    protected void setupNamedPoints() {
        this.addNamedPoint("Chair_Position", new Point3f());
        this.addNamedPoint("Chair_SVG", new Point3f());
    }

    /**
     * Two 90 degree angles converted to radians; the third is zero.
     */
    protected void setupNamedRotations() {
        this.addNamedRotation("Chair_Rotation", new Vector3f((float)Math.toRadians(90.0), (float)Math.toRadians(90.0), 0.0f));
    }

    public void draw3DForProxyEntity(Group parent, int solutionIndex) {
        if (this.draw3D()) {
            this.setNotDirty(solutionIndex);
            // The product is built as identity, view, entity world matrix, then the ASE transform;
            // matrix products do not commute, so reordering these mul calls moves the model.
            TransformGroup tg3d = new TransformGroup();
            Transform3D local3d = new Transform3D();
            Matrix4f localMatrix = Xith3DViewTransform.getViewMatrix();
            Matrix4f matrix4f = new Matrix4f();
            matrix4f.setIdentity();
            matrix4f.mul(localMatrix);
            matrix4f.mul(this.getEntWorldSpaceMatrix());
            Transform3D t3d = new Transform3D();
            t3d.set((Matrix4f)matrix4f.clone());
            matrix4f.mul(this.getEntityASETransformMatrix());
            local3d.set(matrix4f);
            tg3d.setTransform(local3d);
            IceBranchGroup grp = new IceBranchGroup(this);
            Group model = null;
            // A failed load is logged and leaves model null for the checks below.
            try {
                model = this.get3DModel();
            }
            catch (Exception exception) {
                System.out.println("Automatically Generated Exception Log(BasicChair.java,265)[" + exception.getClass() + "]: " + exception.getMessage());
                exception.printStackTrace();
            }
            // With no shapes in the model and at most two auto LODs, materials are applied but
            // nothing is added to parent.
            if (!Utility3D.hasShape3D(model) && this.currentOption.getAutoLods().length <= 2) {
                this.applyMaterialsTo3DModel(model);
            } else {
                // Without data LODs the loaded model is the first child. It is followed by a
                // structure-sharing copy of each auto LOD, each with its own materials. The
                // starting child index is the auto LOD count minus one.
                Switch LODSelector = new Switch();
                LODSelector.setName("GLODS");
                if (this.use3DLOD()) {
                    this.applyMaterialsTo3DModel(model);
                    if (!this.currentOption.hasDataLODS()) {
                        LODSelector.addChild(model);
                    }
                    Group[] lods = this.currentOption.getAutoLods();
                    for (Group group : lods) {
                        Group theNode = new Group();
                        Utility3D.shareCloneStructure(theNode, group, false);
                        Utility3D.traverseCloneApps(theNode);
                        this.applyMaterialsTo3DModel(theNode);
                        LODSelector.addChild(theNode);
                    }
                    LODSelector.setWhichChild(this.currentOption.getAutoLods().length - 1);
                } else {
                    this.applyMaterialsTo3DModel(model);
                    LODSelector.addChild(model);
                    LODSelector.setWhichChild(0);
                }
                tg3d.addChild(LODSelector);
                // Child 0 is an empty group and child 1 the transformed model, so index 1 shows
                // the chair and 0 would hide it without detaching it.
                Switch xithViewSwitch = new Switch();
                Group newdrawable = new Group();
                xithViewSwitch.addChild(newdrawable);
                xithViewSwitch.addChild(tg3d);
                xithViewSwitch.setWhichChild(1);
                grp.addChild(xithViewSwitch);
                parent.addChild(grp);
            }
        }
        this.drawChildren3DForProxyEntity(parent, solutionIndex);
    }

    public void mirror(Mirror mirror) {
        mirror.mirrorTransformableEntityByGeometricCenterInWorldSpace(this);
    }

    /**
     * Walks up the ancestors, skipping non-TypeableEntity ones, and returns true at the first
     * selected one. Reaching a Solution ends the walk with false, so nothing above it counts. For
     * chair, selected group, Solution, the result is true.
     */
    public boolean isParentSelected() {
        boolean selected = false;
        for (EntityObject parent2 = this.getParentEntity(); parent2 != null; parent2 = parent2.getParentEntity()) {
            if (!(parent2 instanceof TypeableEntity)) continue;
            if (parent2 instanceof Solution) {
                return selected;
            }
            TypeableEntity tParent = (TypeableEntity)parent2;
            if (!tParent.isSelected()) continue;
            return true;
        }
        return selected;
    }

    public String getPropertyEditorCategoryDefault() {
        return "Office Seating";
    }

    /**
     * With a GeneralSnapSet parent, the chair is destroyed only when it is among the solution's
     * selected entities, or when there is no solution or selection list. Otherwise it is marked
     * modified, added back to the tree and the method returns early.
     */
    public void destroy() {
        if (this.getParentEntity() instanceof GeneralSnapSet) {
            Vector selection;
            Solution s = this.getSolution();
            if (s != null && (selection = s.getSelectedEntities()) != null && !selection.contains(this)) {
                this.setModified(true);
                s.addToTree(this);
                return;
            }
        }
        super.destroy();
    }
}
