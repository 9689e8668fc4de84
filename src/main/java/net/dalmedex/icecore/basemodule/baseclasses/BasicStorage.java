/*
 * Defines a storage entity in the CAD model that keeps a box-shaped set of named points,
 * rotations, snap targets and snap rules derived from its X, Y and Z dimensions. It also carries
 * two attribute grips, one for width and one for depth, whose positions are refreshed after each
 * solve. Its snap targets are world-space points and lines, and its snap rules name local points.
 * Together they let other entities attach to its corners and sides. Solving clears the just-added
 * flag set by addToSolution and may move the storage from the solution root under a host found by
 * the snapper. Elevation support moves child elevations with the start and end points, builds
 * correction matrices, and draws tags that combine inherited tags with finish tags from the first
 * finish report.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.Font;
import java.util.BitSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DModelNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.MaterialReportable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.warnings.WarningReason0192;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.StorageSnappable;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.plugin.util.PluginUtilities;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

public class BasicStorage extends TransformableTriggerUser implements BasicAttributeGrippable, Mirrorable, ElevationPaintable, AutoDimensionable, Measureable, StorageSnappable {

    private static final long serialVersionUID = -1414477221889778460L;
    private static Logger logger = Logger.getLogger(BasicStorage.class);

    protected TransformGroup objFinalGroup = new TransformGroup();
    protected Transform3D objFinalTransform = new Transform3D();
    protected BasicAttributeGrip rightWidthGrip;
    protected BasicAttributeGrip depthGrip;
    /**
     * Looks for a host entity among the two classes given at construction; reparentIfUnderSolution
     * uses it after each solve.
     */
    protected EntityBoundsIntersectSnapper snapper = null;

    /**
     * Both points start at the origin and are wrapped in undo-aware objects. Callers that need a
     * throwaway copy use getStartPoint3f and getEndPoint3f.
     */
    private Point3fWithUndo startPoint = new Point3fWithUndo(0, 0, 0);
    private Point3fWithUndo endPoint = new Point3fWithUndo(0, 0, 0);

    // Fallback trigger manager used when the superclass provides none.
    private TriggerManager notUnderSnapSetTriggerManager = new TriggerManager();

    /**
     * Creates a new instance of BasicStorage.
     */
    public BasicStorage(String id, TypeObject type, OptionObject option) {
        // Setup order matters. Named points and rotations must exist before the calculate methods
        // fill them. The grips must exist before any draw, destroy or update call, because those
        // methods use rightWidthGrip and depthGrip without null checks.
        super(id, type, option);
        setupNamedPoints();
        setupNamedRotations();
        setupGripPainters();

        // The snapper gets this entity, a 1.0f argument and two host classes; the value of 1.0f is
        // not explained here.
        snapper = new EntityBoundsIntersectSnapper(this, 1.0f, BasicParaStorageGroup.class, GeneralSnapSet.class);
    }

    public BasicStorage buildClone(BasicStorage basicStorage) {
        super.buildClone(basicStorage);
        return basicStorage;
    }

    public BasicStorage buildClone2(BasicStorage basicStorage) {
        super.buildClone2(basicStorage);
        return basicStorage;
    }

    public Object clone() {
        // Builds a fresh instance with the same id, type and option, so its constructor sets up
        // the named points, rotations, grips and snapper. buildClone then lets the superclass copy
        // the remaining state.
        BasicStorage c = new BasicStorage(getId(), currentType, currentOption);
        return buildClone(c);
    }

    public EntityObject buildFrameClone(BasicStorage basicStorage, EntityObject frameObject) {
        super.buildFrameClone(basicStorage, frameObject);
        return basicStorage;
    }

    public void solve() {
        super.solve();
        // The flag is set in addToSolution and cleared after the first solve, so it is true only
        // between being added and the next solve.
        justAddedToSolution = false;

        // Reparenting runs after super.solve, so the snapper searches using geometry that has
        // already been recalculated.
        reparentIfUnderSolution();
    }

    public void handleWarnings() {
        super.handleWarnings();
        // Registers a required "Storage is overlapping" warning for this entity, keyed on the
        // BasicStorage class.
        WarningReason0192.addRequiredWarning("Storage is overlapping", this, BasicStorage.class, .001f);
    }

    public void afterSolve(Collection<EntityObject> solveOrder) {
        // Passing null refreshes both the width and the depth grip from the freshly solved
        // attributes, before the superclass finishes its post-solve work.
        updateGrips(null);
        super.afterSolve(solveOrder);
    }

    public void calculate() {
        super.calculate();
    }

    protected void calculateDimensions() {

        super.calculateDimensions();

        // Keep the base point height in line with the asset height attribute.
        FloatAttribute attributeObject = (FloatAttribute) getAttributeObject("otf_asset_height");
        // The base point height follows otf_asset_height. For example, with the attribute at 30
        // and the base point at (5, 8, 0), the base point becomes (5, 8, 30). The setter is only
        // called when the heights differ, and nothing happens when the attribute is absent.
        if (attributeObject != null && getBasePoint3f().z != attributeObject.getCurrentValue()) {
            setBasePoint(new Point3f(getBasePoint3f().x, getBasePoint3f().y, attributeObject.getCurrentValue()));
        }

    }

    protected void setupNamedPoints() {

        // Registers every named point at the origin. calculateNamedPoints later fills in real
        // positions from the current dimensions, so a name missing here would have nothing to set
        // there.
        addNamedPoint("ASEIP", new Point3f());
        addNamedPoint("ASEIP1", new Point3f());
        addNamedPoint("ASEIP2", new Point3f());
        addNamedPoint("ASEIP3", new Point3f());

        addNamedPoint("ASEIP4", new Point3f());

        addNamedPoint("ASETIP", new Point3f());
        addNamedPoint("AST_ASEIP", new Point3f());
        addNamedPoint("CADIP", new Point3f());
        addNamedPoint("AST_CADIP", new Point3f());

        addNamedPoint("SVGIP", new Point3f());

        addNamedPoint("geometricCenterPoint", new Point3f());

        addNamedPoint("StorageTop", new Point3f());

        addNamedPoint("SBL", new Point3f());
        addNamedPoint("SFL", new Point3f());
        addNamedPoint("SBR", new Point3f());
        addNamedPoint("SFR", new Point3f());
        addNamedPoint("SFC", new Point3f());

        addNamedPoint("SBL_UP", new Point3f());
        addNamedPoint("SBC_UP", new Point3f());
        addNamedPoint("SFL_UP", new Point3f());
        addNamedPoint("SBR_UP", new Point3f());
        addNamedPoint("SFR_UP", new Point3f());

        addNamedPoint("Drawer1", new Point3f());
        addNamedPoint("Drawer2", new Point3f());
        addNamedPoint("Drawer3", new Point3f());
        addNamedPoint("Drawer4", new Point3f());
        addNamedPoint("Drawer5", new Point3f());
        
        addNamedPoint("SCL", new Point3f());
        addNamedPoint("SCR", new Point3f());
        addNamedPoint("SCL_UP", new Point3f());
        addNamedPoint("SCR_UP", new Point3f());
        addNamedPoint("SCC_UP", new Point3f());

        addNamedPoint("ELV", new Point3f());
        addNamedPoint("CADELV", new Point3f());
        
        addNamedPoint("SnBL", new Point3f());
        addNamedPoint("SnBR", new Point3f());
        addNamedPoint("SnFL", new Point3f());
        addNamedPoint("SnFR", new Point3f());
        
        addNamedPoint("SINK", new Point3f());
    }

    protected void calculateNamedPoints() {

        // The local origin is the footprint centre at the bottom face. X runs from -X/2 to X/2 and
        // Y from -Y/2 to Y/2. For X=30, Y=24, Z=28, ASEIP is (-15, -12, 0), SBR is (15, 12, 0) and
        // StorageTop is (0, 0, 28).
        getNamedPointLocal("ASEIP").set(-getXDimension() / 2.0f, -getYDimension() / 2.0f, 0);

        getNamedPointLocal("ASEIP1").set(-getXDimension() / 2.0f, getYDimension() / 2.0f, 0);
        getNamedPointLocal("ASEIP2").set(getXDimension() / 2.0f, getYDimension() / 2.0f, 0);
        getNamedPointLocal("ASEIP3").set(-getXDimension() / 2.0f, -getYDimension() / 2.0f, 0);

        getNamedPointLocal("ASEIP4").set(getXDimension() / 2.0f, -getYDimension() / 2.0f, 0);

        getNamedPointLocal("ASETIP").set(-getXDimension() / 2.0f, getYDimension() / 2.0f, 0);
        getNamedPointLocal("AST_ASEIP").set(0, -getYDimension() / 2.0f, 0);
        getNamedPointLocal("AST_CADIP").set(0, -getYDimension() / 2.0f, 0);
        getNamedPointLocal("CADIP").set(-getXDimension() / 2.0f, -getYDimension() / 2.0f, 0);
        getNamedPointLocal("SVGIP").set(-getXDimension() / 2.0f, getYDimension() / 2.0f, 0);
        // The geometric centre sits halfway up the box, for example (0, 0, 14) when Z is 28. The
        // grips use its world z as their height.
        getNamedPointLocal("geometricCenterPoint").set(0, 0, getZDimension() / 2.0f);

        getNamedPointLocal("StorageTop").set(0, 0, getZDimension());

        // SBL and SBR lie on the +Y face and SFL, SFR and SFC lie on the -Y face. The _UP variants
        // below repeat these at height Z.
        getNamedPointLocal("SBL").set(-getXDimension() / 2.0f, getYDimension() / 2.0f, 0);
        getNamedPointLocal("SFL").set(-getXDimension() / 2.0f, -getYDimension() / 2.0f, 0);
        getNamedPointLocal("SBR").set(getXDimension() / 2.0f, getYDimension() / 2.0f, 0);
        getNamedPointLocal("SFR").set(getXDimension() / 2.0f, -getYDimension() / 2.0f, 0);
        getNamedPointLocal("SFC").set(0, -getYDimension() / 2.0f, 0);
        
        getNamedPointLocal("SBL_UP").set(-getXDimension() / 2.0f, getYDimension() / 2.0f, getZDimension());
        getNamedPointLocal("SBR_UP").set(getXDimension() / 2.0f, getYDimension() / 2.0f, getZDimension());
        getNamedPointLocal("SBC_UP").set(0, getYDimension() / 2.0f, getZDimension());
        getNamedPointLocal("SFL_UP").set(-getXDimension() / 2.0f, -getYDimension() / 2.0f, getZDimension());
        getNamedPointLocal("SFR_UP").set(getXDimension() / 2.0f, -getYDimension() / 2.0f, getZDimension());

        // Drawer points use fixed heights of 8, 20, 32, 44 and 58 on the -Y face, whatever Z is. A
        // short unit can therefore have drawer points above its top.
        getNamedPointLocal("Drawer1").set(0, -getYDimension() / 2.0f, 8.0f);
        getNamedPointLocal("Drawer2").set(0, -getYDimension() / 2.0f, 20.0f);
        getNamedPointLocal("Drawer3").set(0, -getYDimension() / 2.0f, 32.0f);
        getNamedPointLocal("Drawer4").set(0, -getYDimension() / 2.0f, 44.0f);
        getNamedPointLocal("Drawer5").set(0, -getYDimension() / 2.0f, 58.0f);
        
        getNamedPointLocal("SCL").set(-getXDimension() / 2.0f, 0, 0);
        getNamedPointLocal("SCR").set(getXDimension() / 2.0f, 0, 0);
        getNamedPointLocal("SCC_UP").set(0, 0, getZDimension());
        getNamedPointLocal("SCL_UP").set(-getXDimension() / 2.0f, 0, getZDimension());
        getNamedPointLocal("SCR_UP").set(getXDimension() / 2.0f, 0, getZDimension());
        
        // ELV swaps axes: its x comes from -Y/2 and its z from X/2. For X=30, Y=24 that gives
        // (-12, 0, 15).
        getNamedPointLocal("ELV").set(-getYDimension() / 2.0f, 0,  getXDimension() / 2.0f);
        getNamedPointLocal("CADELV").set(-getXDimension() / 2.0f, 0, 0);
        
        // The Sn corner points are offset downward by the base point's world height. This cancels
        // that height in their local z, so a base point at world z 30 gives local z -30.
        // getDimensionPoints returns these four.
        getNamedPointLocal("SnBL").set(-getXDimension() / 2.0f, getYDimension() / 2.0f, -getBasePointWorldSpace().z);
        getNamedPointLocal("SnFL").set(-getXDimension() / 2.0f, -getYDimension() / 2.0f, -getBasePointWorldSpace().z);
        getNamedPointLocal("SnBR").set(getXDimension() / 2.0f, getYDimension() / 2.0f, -getBasePointWorldSpace().z);
        getNamedPointLocal("SnFR").set(getXDimension() / 2.0f, -getYDimension() / 2.0f, -getBasePointWorldSpace().z);
        
        getNamedPointLocal("SINK").set(0, 0, getZDimension());
    }

    protected void setupNamedRotations() {
        // Each rotation is registered empty and given a value in calculateNamedRotations.
        addNamedRotation("StorageTop", new Vector3f());
        addNamedRotation("WorldSpace", new Vector3f());
        addNamedRotation("WorldSpace90", new Vector3f());
        addNamedRotation("WorldSpace270", new Vector3f());
    }

    protected void calculateNamedRotations() {
        super.calculateNamedRotations();

        getNamedRotationLocal("StorageTop").set(0, 0, 0);
        
        // WorldSpace holds the world rotation, and the other two add 90 and 270 degrees. A
        // rotation of 0.5 rad gives about 2.0708 and 5.2124 rad. These are stored unnormalised.
        getNamedRotationLocal("WorldSpace").set(0, 0, getRotationWorldSpace());
        getNamedRotationLocal("WorldSpace90").set(0, 0, (float) (getRotationWorldSpace() + Math.toRadians(90)));
        getNamedRotationLocal("WorldSpace270").set(0, 0, (float) (getRotationWorldSpace() + Math.toRadians(270)));
    }

    public boolean useTransformablesDraw3D() {
        return false;
    }

    public void setSelected(boolean selected, Solution solution) {
        super.setSelected(selected, solution);
        // The width grip is kept out of the 3D view whenever selection changes, while both grips
        // follow the selection state.
        if (rightWidthGrip != null) {
            rightWidthGrip.setShow3D(false);
            rightWidthGrip.setSelected(selected);
        }

        if (depthGrip != null)
            depthGrip.setSelected(selected);
        EntityObject alikeSymmetrical = null;

        // Hook for subclasses to select related entities. It runs after the grips are updated and
        // before the children are visited.
        doKeyAlikeSelect(selected, solution);

        // Material children always receive the new state. A storage top is only switched when its
        // own state differs, so a top that already matches is not told again.
        Iterator it = getChildren();
        while (it.hasNext()) {
            EntityObject entity = (EntityObject) it.next();
            if (entity instanceof MaterialEntity)
                ((MaterialEntity) entity).setSelected(selected, solution);

            else if (entity instanceof BasicStorageTop) {
                BasicStorageTop top = (BasicStorageTop) entity;
                if (top.isSelected() != selected)
                    top.setSelected(selected, solution);
            }
        }
    }

    protected void doKeyAlikeSelect(boolean selected, Solution solution) {
    }

    public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode nodeObject) {
        // Uses the first layer of the root node for every storage, regardless of the node passed
        // in.
        return nodeObject.getRootNode().getLayers().get(0);
    }

    protected IceCadLayer getCadLayer(IceCadNodeContainer solution) {
        return CadLayer.LAYER_0.getLayer();
    }

    public void addToSolution(Solution solution) {
        justAddedToSolution = true;
        super.addToSolution(solution);

    }

    public void addToCutSolution(Vector objectVector, Vector vecParent, Solution copySolution, boolean mirror) {
        setModified(true);
        super.addToCutSolution(objectVector, vecParent, copySolution, mirror);

    }

    public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {

        // Builds one grip point for each value the width or depth attribute may take.
        // Higher-priority attributes and the type's possible options narrow the list. The points
        // sit in a sorted set, in the order AttributeGripPoint defines.
        SortedSet<AttributeGripPoint> sortedSet = new TreeSet<AttributeGripPoint>();

        // The width and depth branches are checked separately, so a grip matching neither gives an
        // empty set.
        if (grip.equals(rightWidthGrip)) {

            String widthAttribute = getWidthAttribute();
            Attribute widthObject = getAttributeObject(widthAttribute);
            if (widthObject != null) {
                Vector<OptionObject> optionVector = getCurrentType().getPossibleOptionVector();
                Vector<String> specialConditionVector = new Vector<String>();
                float gripAnchor = getGeometricCenterPointWorld().z;

                List possibleWidths = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(widthAttribute, this, specialConditionVector,
                        optionVector);

                for (Iterator it = possibleWidths.iterator(); it.hasNext();) {
                    String current = (String) it.next();
                    // Each candidate value is set on a clone, so the storage's real attribute is
                    // not changed while positions are being listed.
                    Attribute clone = (Attribute) widthObject.clone();
                    clone.setCurrentValueAsString(current);
                    // The parsed value is truncated to int and halved in integer arithmetic. The
                    // value "35.5" becomes 35 and puts the point at x=17. Values 24, 30 and 36
                    // give x = 12, 15 and 18 at the geometric centre height.
                    int numWidth = (int) Float.parseFloat(current);
                    sortedSet.add(new AttributeGripPoint(new Point3f(numWidth / 2, 0, gripAnchor), numWidth, new Attribute[] {clone}));
                }
            }

        }
        
        if (grip.equals(depthGrip)) {

            String depthAttribute = getDepthAttribute();
            Attribute depthObject = getAttributeObject(depthAttribute);
            if (depthObject != null) {
                Vector<OptionObject> optionVector = getCurrentType().getPossibleOptionVector();
                Vector<String> specialConditionVector = new Vector<String>();
                float gripAnchor = getGeometricCenterPointWorld().z;

                List possibleDepths = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(depthAttribute, this, specialConditionVector,
                        optionVector);

                for (Iterator it = possibleDepths.iterator(); it.hasNext();) {
                    String current = (String) it.next();
                    Attribute clone = (Attribute) depthObject.clone();
                    clone.setCurrentValueAsString(current);
                    // Depth points lie on the -Y side: a depth of 24 puts the point at (0, -12,
                    // z), mirroring the depth grip's live location in updateGrips.
                    int numDepth = (int) Float.parseFloat(current);
                    sortedSet.add(new AttributeGripPoint(new Point3f(0, -numDepth / 2, gripAnchor), numDepth, new Attribute[] {clone}));
                }
            }
        }
        return sortedSet;
    }

    public java.util.List<BasicAttributeGrip> getGrips() {
        // The list holds the width grip first and then the depth grip, and it includes them even
        // if setupGripPainters has not yet run.
        List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
        grips.add(rightWidthGrip);
        grips.add(depthGrip);
        return grips;
    }

    public void setupGripPainters() {
        // The integers 0 and 2 and the link id of -116 are passed to the grip classes as they are;
        // their meaning is defined there.
        rightWidthGrip = new RelativeAttributeGrip(this, 0);
        depthGrip = new RelativeAttributeGrip(this, 2);
        depthGrip.setLinkID((byte) (-116));
    }

    public void updateGrips(BasicAttributeGrip grip) {

        Attribute widthObject = null;
        Attribute depthObject = null;
        AttributeGripPoint newGrip;

        // WIDTH grip------------------------

        if ((grip == null || grip.equals(rightWidthGrip)) && containsAttributeKey(getWidthAttribute())) {
            // A null grip argument refreshes both grips, and a specific grip refreshes only that
            // one. Each refresh is also skipped when the storage has no matching width or depth
            // attribute.
            widthObject = getAttributeObject(getWidthAttribute());
            if (widthObject != null) {

                newGrip = new AttributeGripPoint(widthObject);
                // Only the width grip gets a formatted display value; the depth grip keeps
                // whatever AttributeGripPoint gives by default.
                newGrip.setDisplayValue(MeasurementUtility.parseUnitToString(getWidth()));

                rightWidthGrip.updateGrip(newGrip);
                // The grip sits on the +X edge and is anchored on the -X edge, both at the
                // geometric centre height. A width of 30 puts the grip at x=15 and the anchor at
                // x=-15.
                rightWidthGrip.setLocation(new Point3f(getWidth() / 2.0f, 0, getGeometricCenterPointWorld().z));
                rightWidthGrip.setAnchorLocation(new Point3f(-getWidth() / 2.0f, 0, getGeometricCenterPointWorld().z));
            }
        }

        // DEPTH grip------------------------
        if ((grip == null || grip.equals(depthGrip)) && containsAttributeKey(getDepthAttribute())) {

            depthObject = getAttributeObject(getDepthAttribute());

            if (depthObject != null) {
                newGrip = new AttributeGripPoint(depthObject);

                depthGrip.updateGrip(newGrip);
                // Depth uses the Y dimension rather than an attribute value. The grip goes on the
                // -Y face and the anchor on the +Y face, so Y=24 gives grip y=-12 and anchor y=12.
                depthGrip.setLocation(new Point3f(0, -getYDimension() / 2.0f, getGeometricCenterPointWorld().z));
                depthGrip.setAnchorLocation(new Point3f(0, +getYDimension() / 2.0f, getGeometricCenterPointWorld().z));
            }
        }
        // END - DEPTH grip-----------------------------
    }

    public void draw2D(int mode, Ice2DContainer container, SolutionSetting solutionSetting) {
        super.draw2D(mode, container, solutionSetting);
        // The grips are drawn after the entity's own 2D asset. Each draw here is paired with
        // destroy2DAsset and cutFromTree2D below, which must also handle both grips.
        rightWidthGrip.draw2D(mode, container, solutionSetting);

        depthGrip.draw2D(mode, container, solutionSetting);
    }

    public void destroy() {
        super.destroy();
    }

    public void destroy2DAsset() {
        super.destroy2DAsset();
        rightWidthGrip.destroy2DAsset();

        depthGrip.destroy2DAsset();
    }

    public void cutFromTree2D() {
        super.cutFromTree2D();
        rightWidthGrip.cutFromTree2D();
        depthGrip.cutFromTree2D();
    }

    public void draw2DElevation(int mode, Ice2DContainer container, boolean isPlanImage, SolutionSetting solutionSetting) {

        super.draw2DElevation(mode, container, isPlanImage, solutionSetting);

        // After the grips, a tag label is added at the geometric centre. It is red when selected
        // and blue otherwise, and its font size comes from the solution, which must therefore be
        // set.
        rightWidthGrip.draw2DElevation(mode, container, solutionSetting);
        depthGrip.draw2DElevation(mode, container, solutionSetting);

        Ice2DTextNode ice2DTextNode = new Ice2DTextNode(getLayerName(), this, getEntWorldSpaceMatrix(), getMultiTags(solutionSetting),
                isSelected() ? Color.red : Color.blue, getGeometricCenterPointLocal());
        ice2DTextNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
        container.add(ice2DTextNode);

    }

    public void destroy2DElevation() {
        super.destroy2DElevation();
        // Removes both grip elevation drawings along with the inherited ones, matching what
        // draw2DElevation adds.
        rightWidthGrip.destroy2DElevation();
        depthGrip.destroy2DElevation();
    }

    public void draw3DForProxyEntity(Group topNodeByOption, int mode) {
        super.draw3DForProxyEntity(topNodeByOption, mode);
    }

    public void draw3D(Group topNodeByOption, int mode) {
        // The dirty state is read before super.draw3D runs, so the grips are redrawn according to
        // the state on entry, whatever the superclass call does to it.
        final boolean isDirty = isDirty(mode);

        super.draw3D(topNodeByOption, mode);

        if (isDirty) {
            rightWidthGrip.draw3D(topNodeByOption, mode);
            depthGrip.draw3D(topNodeByOption, mode);
        }
    }

    public boolean isAuto3DShadow() {
        return true;
    }

    public void destroy3D() {
        super.destroy3D();
        // Tears down both grips' 3D nodes together with the entity's own, matching draw3D.
        rightWidthGrip.destroy3D();
        depthGrip.destroy3D();
    }

    /**
     * This returns the key name itself. Depth_Indicator is checked first, then Cabinet_Depth and
     * then Pedestal_Depth_Indicator, and null is returned when none exists.
     */
    private String getDepthAttribute() {
        // getAttributeObject is called once for the check, and callers look the attribute up again
        // by the returned key.
        if (getAttributeObject("Depth_Indicator") != null)
            return "Depth_Indicator";
        if (getAttributeObject("Cabinet_Depth") != null)
            return "Cabinet_Depth";
        if (getAttributeObject("Pedestal_Depth_Indicator") != null)
            return "Pedestal_Depth_Indicator";
        else
            return null;
    }

    private String getWidthAttribute() {
        // Width keys are checked in order: File_Width_Indicator, then Pedestal_Width_Indicator.
        // Null is returned when neither exists, and updateGrips and getAttributeMap then skip the
        // width grip.
        if (getAttributeObject("File_Width_Indicator") != null)
            return "File_Width_Indicator";
        if (getAttributeObject("Pedestal_Width_Indicator") != null)
            return "Pedestal_Width_Indicator";
        else
            return null;
    }

    public boolean canBeProxied() {
        return true;
    }

    protected float getFontMultiplier() {
        // moveDimensionText multiplies the dimension text length by this value to estimate the
        // text width.
        return 2.0f;
    }

    public boolean showDimensions() {
        return true;
    }

    /**
     * Adds this storage's snap points and lines after the default snap targets have been added.
     * 
     * @param simpleSnapTargetCollection the collection receiving the snap targets
     */
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection simpleSnapTargetCollection) {

        // Front corners get a rotation of world plus 270 degrees and back corners world plus 90
        // degrees. At world rotation 0, SFR and SFL carry 3π/2 and SBR and SBL carry π/2.
        super.addSimpleSnapTargets(simpleSnapTargetCollection);

        simpleSnapTargetCollection.addWorldSpaceSnapPoint("SFR", getNamedPointWorld("SFR"), getRotationWorldSpace()
                + (float) Math.toRadians(270));
        simpleSnapTargetCollection.addWorldSpaceSnapPoint("SFL", getNamedPointWorld("SFL"), getRotationWorldSpace()
                + (float) Math.toRadians(270));
        simpleSnapTargetCollection.addWorldSpaceSnapPoint("SBR", getNamedPointWorld("SBR"), getRotationWorldSpace()
                + (float) Math.toRadians(90));
        simpleSnapTargetCollection.addWorldSpaceSnapPoint("SBL", getNamedPointWorld("SBL"), getRotationWorldSpace()
                + (float) Math.toRadians(90));

        // Both side lines share the name CSA and differ only in rotation: the right side adds 180
        // degrees and the left uses the world rotation as it is.
        simpleSnapTargetCollection.addWorldSpaceSnapLine("CSA", getNamedPointWorld("SFR"), getNamedPointWorld("SBR"), getRotationWorldSpace()
                + (float) Math.toRadians(180), this); // Right side
        simpleSnapTargetCollection.addWorldSpaceSnapLine("CSA", getNamedPointWorld("SFL"), getNamedPointWorld("SBL"), getRotationWorldSpace(), this); // Left side

        simpleSnapTargetCollection.addWorldSpaceSnapPoint("SFL_UP", getNamedPointWorld("SFL_UP"), getRotationWorldSpace() + (float) Math.toRadians(270));

        // Corner points without a rotation
        simpleSnapTargetCollection.addWorldSpaceSnapPoint("CFR", getNamedPointWorld("SFR"), null);
        // The C-prefixed targets reuse the same four corner positions under new names but carry no
        // rotation.
        simpleSnapTargetCollection.addWorldSpaceSnapPoint("CFL", getNamedPointWorld("SFL"), null);
        simpleSnapTargetCollection.addWorldSpaceSnapPoint("CBR", getNamedPointWorld("SBR"), null);
        simpleSnapTargetCollection.addWorldSpaceSnapPoint("CBL", getNamedPointWorld("SBL"), null);
    }

    /**
     * Adds this storage's snap rules; children are always queried.
     */
    protected SimpleSnapper addSimpleSnappables(boolean queryChildren, SimpleSnapper simpleSnapper) {

        // The queryChildren argument is ignored, and true is always passed up.
        simpleSnapper = super.addSimpleSnappables(true, simpleSnapper);

        // Each rule pairs a target name with one of this storage's own local points, an angle and
        // a value (15, 10 or 25) whose units are not stated here.
        simpleSnapper.addPointToPointSnapRule("CornerL", getNamedPointLocal("SBL"), 0f, 15f, true);
        simpleSnapper.addPointToPointSnapRule("CornerR", getNamedPointLocal("SBR"), (float) Math.toRadians(180), 15f, true);
        simpleSnapper.addPointToPointSnapRule("ArchCornerLeft", getNamedPointLocal("SBR"), 0f, 10f, true);
        simpleSnapper.addPointToPointSnapRule("ArchCornerRight", getNamedPointLocal("SBL"), 0f, 10f, true);

        simpleSnapper.addPointToLineSnapRule("WALL_Cabinet", getNamedPointLocal("SBC_UP"), 0f, 25f, true, true, false);

        // The side rules cross over: the rule named SFR uses the local SFL point, SFL uses SFR,
        // SBL uses SBR and SBR uses SBL. These names match the targets added in
        // addSimpleSnapTargets.
        simpleSnapper.addPointToPointSnapRule("SFR", getNamedPointLocal("SFL"), -(float) Math.toRadians(90), 15f, true);
        simpleSnapper.addPointToPointSnapRule("SFL", getNamedPointLocal("SFR"), -(float) Math.toRadians(90), 15f, true);
        simpleSnapper.addPointToPointSnapRule("SBL", getNamedPointLocal("SBR"), (float) Math.toRadians(90), 15f, true);
        simpleSnapper.addPointToPointSnapRule("SBR", getNamedPointLocal("SBL"), (float) Math.toRadians(90), 15f, true);

        return simpleSnapper;

    }

    public void mirror(Mirror mirror) {

        Attribute handAttribute = getAttributeObject("Hand");
        // The hand is swapped unless both axes are mirrored. Mirroring X only or Y only turns
        // "Right" into "Left" and the reverse, while mirroring both leaves it as it is. Any other
        // hand value is left unchanged but still marks the entity modified and re-solves.
        if (handAttribute != null && (!mirror.isMirrorY() || !mirror.isMirrorX())) {
            if("Right".equals(handAttribute.getValueAsString())) {
                handAttribute.setCurrentValueAsString("Left");
            } else if("Left".equals(handAttribute.getValueAsString())) {
                handAttribute.setCurrentValueAsString("Right");
            }
            setModified(true);
            solve();
        }
        // The geometric mirror is applied after the optional re-solve, about the geometric centre
        // in world space.
        mirror.mirrorTransformableEntityByGeometricCenterInWorldSpace(this);

    }

    public boolean validateSnapParent(Class<? extends EntityObject> snapSetClass, EntityObject snapObject, float distanceGuess) {
    	
        boolean value = false;
        
        if (super.validateSnapParent(snapSetClass, snapObject, distanceGuess))
            value = true;
        
        return value;
    }
    

    public float getOffsetMirrorRotation() {
        // Adds π to the inherited offset; an inherited offset of 0 gives 3.1416 rad.
        return super.getOffsetMirrorRotation() + (float) Math.toRadians(180);
    }

    // elevation methods

    public ElevationEntity addElevation(int side, Point3f worldPointSnapped, int elevationType) {

        // The new elevation is added as a child of this storage, then marked modified and solved
        // before it is returned, so callers get an elevation that has already been solved.
        ElevationEntity el = ElevationUtility.getElevation(side, elevationType, worldPointSnapped, this);
        addToTree(el);
        el.setModified(true);
        el.solve();
        return el;
    }

    /**
     * Returns a copy of the start point.
     */
    public Point3f getStartPoint3f() {
        // Returns a copy, so changing the result does not move the stored start point.
        return startPoint.getCopyPoint();
    }

    /**
     * Returns the live undo-aware point, so changes made through it do affect this storage.
     */
    public Point3fWithUndo getStartPoint() {
        return startPoint;
    }

    /**
     * Returns a copy of the end point.
     */
    public Point3f getEndPoint3f() {
        return endPoint.getCopyPoint();
    }

    public Point3fWithUndo getEndPoint() {
        return endPoint;
    }

    public int getElevationSide(Point3f point3f) {
        // Passes copies of the start and end points so the utility cannot change the stored
        // points.
        return ElevationUtility.getElevationSide(this, getStartPoint3f(), getEndPoint3f(), point3f);
    }
    
    public Iterator getElevations() {
        // Only ElevationEntity children are returned; other children are skipped.
        return new TypeIterator(getChildren(), ElevationEntity.class);
    }

    public boolean drawElevationCeilingLine() {
        return false;
    }

    public boolean drawElevationFloorLine() {
        // Elevation views of storage draw floor, start and end lines, but no ceiling line.
        return true;
    }

    public boolean drawElevationStartLine() {
        return true;
    }

    public boolean drawElevationEndLine() {
        return true;
    }

    public void setElevationsDirty() {
        Iterator it = getElevations();
        while (it.hasNext()) {
            ((ElevationEntity) it.next()).setDirty();
        }
    }

    public void setElevationsModified() {
        Iterator it = getChildren();
        while (it.hasNext()) {
            Object child = it.next();
            if (child instanceof ElevationEntity)
                ((ElevationEntity) child).setModified(true);
        }
    }

    public void updateElevation(Point3f beginPoint, Point3f endPoint, boolean doKeynoteUpdate) {
        // compute the move on start point and on end point.

        Point3f startPoint = new Point3f(getStartPoint3f());
        // Inside this method, startPoint is a local copy and endPoint is the parameter, not the
        // fields. Each delta is the stored point minus the given point: a stored start (10,0,0)
        // and beginPoint (4,0,0) give (6,0,0).
        Point3f endPoint1 = new Point3f(getEndPoint3f());
        startPoint.sub(beginPoint);
        endPoint1.sub(endPoint);

        // Iterate over elevations
        Iterator children = getElevations();
        while (children.hasNext()) {
            // get each elevation add the correct vector to its base point.
            ElevationEntity elevation = (ElevationEntity) children.next();
            Point3f base = elevation.getBasePoint3f();
            Point3f newBase = new Point3f(base);

            // Side 0 elevations move by the start delta and every other side by the end delta. A
            // side 0 elevation at (1,1,0) with delta (6,0,0) moves to (7,1,0).
            if (elevation.getSide() == 0)
                newBase.add(startPoint);
            else
                newBase.add(endPoint1);

            elevation.setBasePoint(newBase);
            // When asked, the marker text is refreshed after the base point moves, so it reflects
            // the new position.
            if (doKeynoteUpdate)
                elevation.updateMarkerText();

        }
    }
    
    public Matrix4f getElevationSpaceCorrectionMatrix(ElevationEntity entity) {
        Matrix4f rval = new Matrix4f();
        rval.setIdentity();   
        // Matrix4f.rotX replaces the whole matrix with a rotation, so the translation must be set
        // after it. Reversing the two calls would lose the X/2 offset.
        rval.rotX((float) -Math.PI / 2.0f);
        rval.setTranslation(new Vector3f(getXDimension() / 2.0f, 0, 0));
       
        if (entity.getSide() == 1) {
            Matrix4f rotation = new Matrix4f();
            rotation.setIdentity();
            rotation.rotZ((float) -Math.PI);
            // For side 1 the π turn about Z is post-multiplied, so points are spun in their own
            // frame before the X rotation and the X/2 translation.
            rval.mul(rotation);
        }
        return rval;
    }
    
    public String getMultiTags(SolutionSetting solutionSetting) {
        Solution s = getSolution();
        
        String tags = "";
        
        if (tags.length() != 0)
            tags = tags + "\n";

        // The result is the inherited tags, followed by a newline and the finish tags when both
        // are non-blank. Blank inherited tags give the finish tags alone.
        tags = tags + super.getMultiTags(solutionSetting);

        String reportTags = getReportTags();

        if (!reportTags.trim().equals("")) {
            if (!tags.trim().equals("")) {
                tags = tags + "\n";
            }
            tags = tags + reportTags;
        }

        return tags;

    }

    private String getReportTags() {
        Solution s = getSolution();
        if (s != null) {
            // Only the first finish report found for the solution is used. With no solution or no
            // such report, the result is an empty string.
            Report report = PluginUtilities.getFirstFinishReport(s);
            if (report != null) {
                StringBuffer b = new StringBuffer();
                Vector<String> finishTags = new Vector<String>();
                // Walks this entity's subtree breadth-first and collects the finish tag of each
                // reportable entity that appears in the report, in the order visited.
                Enumeration breadthEnum = breadthFirstEnumeration();
                while (breadthEnum.hasMoreElements()) {
                    Object current = breadthEnum.nextElement();
                    if (current instanceof MaterialReportable) {
                        MaterialReportable mr = (MaterialReportable) current;
                        if (mr.existsInReport(report))
                            finishTags.add(mr.getFinishTag());
                    }
                }
                // Tags are joined with ", ". For example, A, B and C give "A, B, C", a single tag
                // is returned alone, and no tags give an empty string.
                if (finishTags.size() == 1)
                    return finishTags.get(0);
                else {
                    for (int j = 0; j < finishTags.size(); j++) {
                        if (j != finishTags.size() - 1)
                            b.append(finishTags.get(j) + ", ");
                        else
                            b.append(finishTags.get(j)); // we don't want that trailing ",".
                    }
                    return b.toString();
                }
            }
        }
        return "";

    }

    public MaterialReportable getMaterialReportEntity(Report entityReport) {
        // Returns the first reportable entity in breadth-first order that appears in the report,
        // or null if none does.
        Enumeration breadthEnum = breadthFirstEnumeration();
        while (breadthEnum.hasMoreElements()) {
            Object current = breadthEnum.nextElement();
            if (current instanceof MaterialReportable) {
                MaterialReportable mr = (MaterialReportable) current;
                if (mr.existsInReport(entityReport))
                    return mr;
            }
        }
        return null;
    }

    protected void moveDimensionText(Matrix4f newTransform) {
        Point3f dimLocal = getGeometricCenterPointLocal();

        if (dimLocal != null) {

            // The text width is estimated as its character count times the font multiplier: 5
            // characters give 10, so x shifts left by 5 from the centre. y shifts by depth divided
            // by 2.5, so a depth of 25 moves it down by 10.
            float dimensionTextWidth = (getDimensionText().length() * getFontMultiplier());
            float xDim = dimLocal.x - (dimensionTextWidth / 2.0f);

            float yDim = (float) (dimLocal.y - (getTransformDepth() / 2.5));

            Point3f newPoint = new Point3f(xDim, yDim, 0);

            Matrix4f trans = new Matrix4f();
            trans.setIdentity();
            trans.setTranslation(new Vector3f(newPoint));
            // The translation is post-multiplied, so it applies in the frame newTransform already
            // describes. A null centre leaves the transform unchanged.
            newTransform.mul(trans);
        }
    }

    public void calculateAutoDimension() {

        IceDimension dimension = getIceDimension();

        if (dimension != null) {
            // Measures the width along the +Y edge from SBL to SBR, with the clicked point at
            // (width/2, 20, 0). A width of 30 puts it at (15, 20, 0).
            dimension.setExtLine1Point(getNamedPointLocal("SBL"));
            dimension.setExtLine2Point(getNamedPointLocal("SBR"));
            dimension.setClickedPoint(new Point3f(getWidth() / 2, 20f, 0f));
            dimension.setDimension(getWidth());
            dimension.calculateDimensionShapes();
        }
    }

    public float getOffsetX() {
        return 0;
    }

    public float getOffsetY() {
        return 0;
    }

    public void populateDimensionForPlanDetail(PlanDetailEntity pde, IceDimensionUpdater dimensionUpdater) {

        boolean autoDimension = false;

        if (containsAttributeKey("AutoDimensions")) {
            // Auto dimensions are added only when the attribute exists and reads "On", in any
            // letter case. They run from the local origin to (width, 0, 0), using the plan
            // detail's first line offset.
            autoDimension = getAttributeValueAsString("AutoDimensions").equalsIgnoreCase("On") ? true : false;
        }
        if (autoDimension) {
            dimensionUpdater.addDimension(this, this, new Point3f(), new Point3f(getWidth(), 0, 0), new Point3f(getWidth() / 2f, pde
                    .getFirstDimensionLineOffset(), 0), getWidth()).calculateDimensionShapes();

        }

        // Children that are AutoDimensionable are always asked to add their own dimensions, even
        // when this storage adds none.
        Iterator iterator = getChildren();
        while (iterator.hasNext()) {
            EntityObject entityObject = (EntityObject) iterator.next();
            if (entityObject instanceof AutoDimensionable)
                ((AutoDimensionable) entityObject).populateDimensionForPlanDetail(pde, dimensionUpdater);
        }

    }
    
    public Vector getDimensionPoints() {
        Vector result = new Vector();
        
        // Returns the four Sn points in world space, in the order back-left, back-right,
        // front-left, front-right.
        result.add(getNamedPointWorld("SnBL"));
        result.add(getNamedPointWorld("SnBR"));
        result.add(getNamedPointWorld("SnFL"));
        result.add(getNamedPointWorld("SnFR"));

        return result;
    }
    
    public TriggerManager getTriggerManager() {
        TriggerManager rval = super.getTriggerManager();
        if (rval == null) {
            // The fallback manager is created once for each instance, so any state it holds
            // survives repeated calls while no inherited manager exists.
            rval = notUnderSnapSetTriggerManager;
        }
        return rval;
    }
    
    public String getPropertyEditorCategoryDefault() {
        return "Storage";
    }
    
    public void populateDimensionForElevation(TransformableEntity parentObj, IceDimensionUpdater dimensionUpdater, int elevationSide, BitSet shownIndicatorIDsUsed, float marginLeft, float marginTop) {
    }
    
    public void setBasePoint(Point3f newPoint) {
        super.setBasePoint(newPoint);
    }
    
    
    public void draw2DElevationWithCustomTransform(int mode, Ice2DContainer container, boolean isPlanImage, SolutionSetting solutionSetting, Matrix4f transform) {

        // Children are drawn first, so this storage's nodes are added to the container after
        // theirs.
        drawChildren2DElevation(mode, container, isPlanImage, solutionSetting);

        // The model node is only built when the new elevation system or a 3D elevation is in use,
        // both width and height are non-zero, and a 3D model with at least one child exists.
        if ((ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation()) && getWidth() != 0.0f && getHeight() != 0.0f) {
            int side = container.getSide();

            Group model3D = get3DModel();
            if (model3D != null && model3D.getChildren().size() > 0) {
                String elevationLayerName = getCustomElevationLayerName();

                // Both matrices are cloned so the world matrix and the caller's transform are left
                // unchanged. The node's transform is world times custom.
                Matrix4f newMN = (Matrix4f)getEntWorldSpaceMatrix().clone();
                newMN.mul((Matrix4f)transform.clone());

                // A custom elevation layer name is used when set, and the entity layer name
                // otherwise. The node is kept in the inherited elevation2DNode field.
                elevation2DNode = new Ice2DModelNode(elevationLayerName != null ? elevationLayerName : getLayerName(), this, newMN, model3D,
                        side);
                container.add(elevation2DNode);
            }
        }

        drawBoundingCubeNode(container);
        drawNamedPointsDebug(container);

        if (isCustom()) {
            applyCustomText(container);
        }

        // As in draw2DElevation, the grips and the red or blue tag label come last, and a solution
        // is needed for the font size.
        rightWidthGrip.draw2DElevation(mode, container, solutionSetting);
        depthGrip.draw2DElevation(mode, container, solutionSetting);

        Ice2DTextNode ice2DTextNode = new Ice2DTextNode(getLayerName(), this, getEntWorldSpaceMatrix(), getMultiTags(solutionSetting), isSelected() ? Color.red : Color.blue, getGeometricCenterPointLocal());
        ice2DTextNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
        container.add(ice2DTextNode);
    }
    
    public float getElevationMarkerPullback(int side) {
        // The elevation marker pullback is 5 on every side.
        return 5.0f;
    }
    
    public Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity cluster) {
        // Cluster elevations use the same start and end copies as ordinary elevations; the cluster
        // argument is not consulted.
        return getStartPoint3f();
    }
    public Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity cluster) {
        return getEndPoint3f();
    }

    public void parentSnapSetDestroyed() {
        // The solution is read before the storage is removed from its parent, so the storage can
        // be added back at that solution's root.
        Solution solution = getSolution();
        removeFromParent();
        solution.addToTree(this);
    }
    
    private void reparentIfUnderSolution() {
        // Only a storage sitting directly under the solution is reparented. Nothing happens when
        // the snapper finds no host or finds the current parent.
        EntityObject parent = getParentEntity();

        if (parent instanceof Solution) {
            EntityObject bestParent = snapper.findBestSnapHost();
            if (bestParent != null && parent != bestParent) {
                bestParent.addToTree(this);
            }
        }
    }
    
    public boolean isKeyAlikable() {
    	// Storage takes part in key-alike handling; doKeyAlikeSelect is its hook during selection.
    	return true;
    }
}
