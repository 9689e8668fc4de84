/*
 * Models an electrical receptacle that sits in an electrical area (base line or belt line) inside
 * a frame, and links it to a power intent, an electrical cable and, for jumpers, a vertical jumper
 * end. The hole type comes from the intent when one is set and is written back as an attribute
 * during solve and option changes. Circuit, side, cable and segment queries all walk up the parent
 * chain and return null or a default when a link is absent. The 3D model and elevation image are
 * chosen through a static map, filled by plugins, that is keyed by the option id of the first
 * material child.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DImageNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningReason0139;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicPowerPole;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.ElectricalGraphEdge;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicFrame;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicInternalExtrusion;
import net.dalmedex.icecore.basemodule.constants.BaseAttributeNameConstants;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.xith3d.scenegraph.Group;

public class BasicElectricalReceptacle extends TransformableTriggerUser implements BaseAttributeNameConstants, PowerIntentinator {
    /**
     * Set when this receptacle is a jumper on the base line, either by validateVerticalJumperEnds
     * or by setVerticalJumperEnd; isVerticalJumper and destroy depend on it.
     */
    private BasicElectricalVerticalJumper verticalJumperEnd = null;

    /**
     * When non-null this decides the hole type in getHoleType, and it receives selection changes
     * from setSelected.
     */
    protected BasicPowerIntent powerIntent = null;
    protected Ice2DImageNode imageNode;

    protected BufferedImage elevationImage = null;

    /**
     * Cache of loaded 3D models, keyed by path and file name,
     * so each model file is only loaded once.
     */
    private HashMap<String, Group> models = new HashMap<String, Group>();

    /**
     * Maps the id of the child material option to the model
     * file name to use, since the model files themselves do not
     * distinguish between finished materials. Filled from the plugins.
     */
    private static HashMap<String, String> hackLookup = new HashMap<String, String>();

    static {
        // Runs once, when the class loads, so only plugin adapters that are registered by then add
        // entries to the shared lookup.
        populateHackLookupFromPlugin();
    }

    public BasicElectricalReceptacle(String id, TypeObject lwCreatedType, OptionObject lwCreatedOption) {
        super(id, lwCreatedType, lwCreatedOption);

        // Registers "ECC" at the origin; calculateNamedPoints later overwrites this same point
        // object in place.
        setupNamedPoints();
    }

    public TransformableEntity buildClone(BasicElectricalReceptacle entityToBuild) {
        super.buildClone(entityToBuild);
        return entityToBuild;
    }

    public TransformableEntity buildClone2(BasicElectricalReceptacle entityToBuild) {
        super.buildClone2(entityToBuild);
        return entityToBuild;
    }

    public EntityObject frameClone(EntityObject snapObject) {
        return buildFrameClone(new BasicElectricalReceptacle(getId(), currentType, currentOption), snapObject);
    }

    /**
     * The copy keeps this receptacle's id and current type and option; the buildClone chain then
     * copies the rest through the superclass.
     */
    public Object clone() {
        return buildClone(new BasicElectricalReceptacle(getId(), currentType, currentOption));
    }

    public EntityObject buildFrameClone(BasicElectricalReceptacle entityToBuild, EntityObject snapObject) {
        super.buildFrameClone(entityToBuild, snapObject);
        return entityToBuild;
    }

    public String getRecepticleType() {
        return getAttributeValueAsString("Generic_Receptacle_Type");
    }

    protected void calculateDimensions() {
        // The dimensions are fixed before super.calculateDimensions runs, so the superclass works
        // with 1, 2 and 3 no matter what the type says.
        setXDimension(1.0f);
        setYDimension(2.0f);
        setZDimension(3.0f);

        super.calculateDimensions();
    }


    protected void calculateGeometricCenter() {

        // With the fixed X dimension of 1, the centre sits at (-0.5, 0, 0), half the width behind
        // the base point.
        setGeometricCenterPointLocal(new Point3f(-getXDimension() / 2.0f, 0.0f, 0.0f));
    }

    public void solve() {
        if (getDebugEntityHashCode() == this.hashCode()) {
            System.err.println("Receptacle solve: Starting");
        }
        Solution solution = getSolution();
        // While a solution is loading, the stored hole type is kept rather than recomputed,
        // because the intent links may not be restored yet.
        if (solution == null || !solution.isLoading()) {
            validateHoleType();
        }
        String holeType = getAttributeValueAsString("Generic_Hole_Type");
        // A receptacle whose hole is "None" is always deselected, and through setSelected its
        // intent is deselected too.
        if (holeType != null && holeType.equalsIgnoreCase("None")) {
            setSelected(false);
        }


        super.solve();

        // Jumper relinking comes after super.solve, once the area, run and segment chain have been
        // resolved.
        validateVerticalJumperEnds();

        if (getDebugEntityHashCode() == this.hashCode()) {
            System.err.println("Receptacle solve: Finished");
        }
    }


    /**
     * When the parent is a power pole, powerIntent is assigned before the hole type is recomputed
     * and the pole is solved; this receptacle is then re-solved when the intent changed. Passing
     * null clears the intent and re-solves only if one was set.
     */
    public void setPowerIntent(BasicPowerIntent intent) {
        // The change is measured against the old intent before the pole branch overwrites
        // powerIntent, so a new intent still causes the re-solve at the end.
        boolean intentChanged = powerIntent != intent;
        if (intent != null) {
            EntityObject parent = getParentEntity();
            if (parent != null) {
                if (parent instanceof BasicPowerPole) {
                    parent.modifyAttributeValue("Has_Power_Pole", "Yes");
                    this.modifyAttributeValue("Generic_Has_Electrical", "true");
                    powerIntent = intent;
                    this.modifyCurrentOption();
                    parent.setModified(true);
                    parent.solve();
                }
            }

            // The receptacle base point is moved into the intent parent's space, and the intent
            // takes only its x. For example, a receptacle at x 12 in that space moves an intent at
            // (4, 7, 2) to (12, 0, 2).
            Point3f point = MathUtilities.convertSpaces(this.getBasePoint3f(), getParentEntity(), intent.getParentEntity());
            Point3f intentPoint = intent.getBasePoint3f();
            intentPoint.x = point.x;
            intentPoint.y = 0;
            intent.setBasePoint(intentPoint);
            intent.setRealEntity(this);
        }

        if (intentChanged) {
            powerIntent = intent;
            setModified(true);
            solve();
        }
    }

    public BasicPowerIntent getPowerIntent() {
        return powerIntent;
    }

    public boolean canAcceptPowerIntent(BasicPowerIntent intent) {
        // The sides must match first. On the base line the global flag must be on and the intent
        // must also be on the base line. On the belt line, power source intents are refused even
        // when they sit on the belt line.
        if (intent.getSide() == getSide()) {
            if (isOnBaseLine() && IceApp.SNAP_BASELINE_RECEPTACLES && intent.isOnBaseLine()) {
                return true;
            }
            if (isOnBeltLine() && IceApp.SNAP_BELTLINE_RECEPTACLES) {
                if (!(intent instanceof BasicPowerSourceIntent)) {
                    if (intent.isOnBeltLine()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int getSide() {
        BasicElectricalArea area = getElectricalArea();
        if (area != null) {
            return area.getSide();
        }
        // 0 is returned when the parent is not an electrical area, so a loose receptacle matches
        // only intents or containers on side 0.
        return 0;
    }

    public BasicElectricalArea getElectricalArea() {
        EntityObject parent = getParentEntity();
        if (parent instanceof BasicElectricalArea) {
            return (BasicElectricalArea) parent;
        } else {
            return null;
        }
    }

    /**
     * Goes parent area, then the area's run; returns null if either is missing.
     */
    public BasicElectricalyRunable getElectricalRun() {
        BasicElectricalArea area = getElectricalArea();
        if (area != null) {
            return area.getElectricalRun();
        }
        return null;
    }

    public Segment getSegment() {
        BasicElectricalyRunable electricalRun = getElectricalRun();
        if (electricalRun != null) {
            return electricalRun.getSegment();
        }
        return null;
    }

    public void modifyCurrentOption() {
        validateIndicators();
        super.modifyCurrentOption();
    }

    protected void validateIndicators() {
        validateHoleType();
        // The circuit attributes are refreshed on every option change, and they may be null when
        // no configuration or solution exists.
        createNewAttribute("Generic_circuit_type", this.getCircuitType());
        createNewAttribute("Generic_four_circuit_type", this.getFourCircuitType());
    }

    protected void validateHoleType() {
        createNewAttribute("Generic_Hole_Type", getHoleType());
    }

    public String getCircuitType() {
        // This returns a value only when the parent ILine is a BasicILine that has a circuit
        // configuration.
        ILinePaintable lwILine = getMyParentILinePaintable();
        if (lwILine instanceof BasicILine) {
            BasicILine baseILine = (BasicILine) lwILine;

            BasicElectricalCircuitConfiguration lwConfig = baseILine.getCircuitConfiguration();
            if (lwConfig != null) {
                return lwConfig.getAttributeValueAsString("Generic_Visible_Circuit_type");
            }
        }

        return null;
    }

    public String getFourCircuitType() {
        Solution solution = getSolution();
        if (solution != null) {
            return solution.getAttributeValueAsString("Generic_Visible_FourCircuit_Type");
        }
        return null;
    }

    public String getHoleType() {
        // The intent always wins. Without one, only a stored "Jumper" survives, and any other
        // stored value such as "Data" becomes "None".
        String holeType = "None";
        if (powerIntent != null) {
            holeType = powerIntent.getHoleType();
        } else {
            String existingHole = getAttributeValueAsString("Generic_Hole_Type");
            if ("Jumper".equals(existingHole)) {
                holeType = "Jumper";
            }
        }
        return holeType;
    }

    public boolean isOnBaseLine() {
        return getElectricalArea() instanceof BasicElectricalBaseArea;
    }

    public boolean isOnBeltLine() {
        return getElectricalArea() instanceof BasicElectricalBeltlineArea;
    }

    public boolean isData() {
        return "Data".equals(getHoleType());
    }

    public void addToCutSolution(Vector solSegments, Vector solLines, Solution parentSolution, boolean straight) {
    }

    public boolean isWireablePart() {
        // The "None" test reads the stored attribute, while isData recomputes through getHoleType,
        // so both tests agree only after validateHoleType has run.
        String holeType = getAttributeValueAsString("Generic_Hole_Type");

        return !"None".equals(holeType) && !isData();
    }

    public boolean isVerticalJumper() {
        String holeType = getAttributeValueAsString("Generic_Hole_Type");
        // Both the attribute and a linked jumper end are needed; a "Jumper" hole that is not yet
        // linked is not deletable by the user.
        return "Jumper".equals(holeType) && verticalJumperEnd != null;
    }

    public boolean isUserDeletable() {
        if (isVerticalJumper()) {
            return true;
        }
        return false;
    }

    public void setSelected(boolean selected) {
        // The intent is kept in step so that both show the same selection state.
        if (powerIntent != null) {
            powerIntent.setSelected(selected);
        }
        super.setSelected(selected);
    }

    public String getDefaultLayerName() {
        return "Electrical";
    }

    public void draw2DElevation(int layer, Ice2DContainer iceContainer, boolean printerFriendly, SolutionSetting settings) {
        // Only containers for this receptacle's side draw it; a receptacle outside any area (side
        // 0) draws only in side 0 containers.
        if (iceContainer.getSide() == this.getSide()) {
            super.draw2DElevation(layer, iceContainer, printerFriendly, settings);
        }
    }

    protected boolean shouldDrawCadElevation(ElevationEntity entity) {
        SolutionSetting settings = getSolution().getSolutionSetting();

        // By operator precedence this reads sameSide || (jumper && cablesShown) && (!jumper ||
        // cablesShown). The last term is true whenever the middle one is, so the test is the same
        // side, or a vertical jumper while cables are shown. getSolution must not be null here.
        return (entity.getSide() == this.getSide()) ||
                (isVerticalJumper() && settings.isCablesShownInElevation()) &&
                        (!isVerticalJumper() || settings.isCablesShownInElevation());
    }

    public Matrix4f getEntitySVGElevationTransformMatrix() {
        return entitySVGElevationTransformMatrix;
    }

    public Group get3DModel() {
        String pathName = getAttributeValueAsString("ASE_Path");
        String fileName = hackLookup.get(getMaterialOptionID());
        // Both the path attribute and a lookup entry for the material option are needed; otherwise
        // the superclass model is used.
        if (pathName == null || fileName == null) {
            return super.get3DModel();
        } else {
            fileName += ".ASE";

            // Models are cached per instance under path plus file name. A failed load is not
            // cached, so it is tried again on the next call.
            Group g = models.get(pathName + fileName);
            if (g == null) {
                g = OptionObject.load3DModelFromFile(pathName, fileName);
                if (g != null) {
                    models.put(pathName + fileName, g);
                }
            }
            if (g != null) {
                // A copy is handed out so callers never change the cached group.
                return OptionObject.copy3DModel(g);
            } else {
                return super.get3DModel();
            }
        }
    }

    protected String getElevationBufferedImageFileName() {
        String pathName = getAttributeValueAsString("SVG_Elevation_Path");
        String fileName = hackLookup.get(getMaterialOptionID());
        if (pathName == null || fileName == null) {
            return super.getElevationBufferedImageFileName();
        } else {
            // The parts are joined with no separator, so the path attribute must end with one. For
            // example, "img/" and "oak" give "img/oak.jpg".
            return pathName + fileName + ".jpg";
        }
    }

    private String getMaterialOptionID() {
        // Only the first MaterialEntity child counts. With none, null is returned and both model
        // lookups fall back to the superclass.
        Iterator i = getChildren();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof MaterialEntity) {
                return ((MaterialEntity) o).getCurrentOption().getId();
            }
        }
        return null;
    }

    private static void populateHackLookupFromPlugin() {
        // Populate our lookup from the plugin
        for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
            // Every adapter is given the same static map in turn to add its entries.
            adapter.getHackLookup(hackLookup);
        }
    }

    public TypeableEntity getRealEntity() {
        return this;
    }

    public String getRequiredCableSolver() {
        return "Base_ElectricalCableSolverType";
    }

    public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode rootNode) {
        // Layer index 2 matches CadLayer.LAYER_2 used by getCadLayer.
        return rootNode.getRootNode().getLayers().get(2);
    }

    protected IceCadLayer getCadLayer(IceCadNodeContainer container) {
        return CadLayer.LAYER_2.getLayer();
    }

    public void handleWarnings() {
        super.handleWarnings();

        // The required-item warning is added after the inherited warnings are handled.
        WarningReason0139.addRequiredWarning(this);
    }

    public boolean isNoneHole() {
        return "None".equals(getHoleType());
    }

    public boolean isBasePowerFeed() {
        return "BasePowerFeed".equals(getHoleType());
    }

    public boolean hasPower() {
        boolean power = false;
        // Only base line receptacles can report power, and only through their run's cable.
        if (isOnBaseLine()) {
            BasicElectricalCable cable = getElectricCable();
            if (cable != null) {
                power = cable.hasElectrical();
            }
        }
        return power;
    }

    public BasicElectricalCable getElectricCable() {
        // Each link from the area to the run to the cable is checked, so any break gives null.
        BasicElectricalArea area = getElectricalArea();
        if (area != null) {
            BasicElectricalyRunable run = area.getElectricalRun();
            if (run != null) {
                BasicElectricalCable cable = run.getElectricCable();
                if (cable != null) {
                    return cable;
                }
            }
        }
        return null;
    }

    private boolean alreadyDestroyed = false;

    public void destroy() {
        // The flag is set first so a re-entrant destroy() from the jumper end returns at once, and
        // this receptacle is torn down at most once.
        if (alreadyDestroyed) {
            return;
        }
        alreadyDestroyed = true;
        // The cable is found through the parent area, and its harness requirement is cleared
        // before the jumper end and the superclass are torn down.
        BasicElectricalCable cable = getElectricCable();
        if (cable != null) {
            cable.setHasToBeHarness(false);
        }
        if (verticalJumperEnd != null) {
            verticalJumperEnd.destroy();
        }
        super.destroy();
    }

    public void addWarning(WarningReason reason) {
        reason.setHost(this);
        warning.addReason(reason);
    }

    public boolean isOnCeiling() {
        return false;
    }

    protected Matrix4f getEntityWarningPlanTransformMatrix() {
        // The result is rotZ(-z) * rotX(90 degrees) * translate(centre). Applied to a point, it
        // moves the point to the geometric centre, stands it upright about X, then turns it
        // against the entity's Z rotation.
        Matrix4f plane = new Matrix4f();
        plane.setIdentity();

        Transform3D rotZTransform = new Transform3D();
        rotZTransform.setIdentity();
        rotZTransform.rotZ(-rotationVector.getZ());
        Matrix4f rotzMat4f = new Matrix4f();
        rotZTransform.get(rotzMat4f);

        Matrix4f rotxMat4f = new Matrix4f();
        rotxMat4f.rotX((float) (Math.PI / 2));
        rotzMat4f.mul(rotxMat4f);

        Point3f basePoint = getGeometricCenterPointLocal();
        if (basePoint == null) {
            // When no centre has been computed yet, a fixed offset of (3, -3, 0) is used instead.
            basePoint = new Point3f(3, -3, 0);
        }
        Vector3f placementAmount = new Vector3f(basePoint.x, basePoint.y, basePoint.z);
        Transform3D placement = new Transform3D();
        placement.setTranslation(placementAmount);

        Matrix4f placementMat4f = new Matrix4f();
        placement.get(placementMat4f);

        plane.mul(rotzMat4f);
        plane.mul(placementMat4f);

        return plane;
    }

    public boolean isPinned() {
        return false;
    }

    public void setModified(boolean value) {
        super.setModified(value);
    }

    public String getPropertyEditorCategoryDefault() {
        return "Electrical";
    }

    public boolean contributeGeomCenter() {
        return false;
    }

    public BasicElectricalVerticalJumper getVerticalJumperEnd() {
        return verticalJumperEnd;
    }

    public void setVerticalJumperEnd(BasicElectricalVerticalJumper verticalJumperEnd) {
        this.verticalJumperEnd = verticalJumperEnd;
    }

    protected void setupNamedPoints() {
        Point3f namedPoint = new Point3f(0, 0, 0);
        this.addNamedPoint("ECC", namedPoint);
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        // Without a snap set, ECC keeps its last value.
        GeneralSnapSet ihs = getGeneralSnapSet();
        Point3f point = new Point3f();
        if (ihs != null) {
            Point3f pointFromiHS;
            try {
                {
                    pointFromiHS = getNamedPointLocal("ECC");
                    // The snap set's origin is converted into this entity's space and copied into
                    // the stored ECC point, so ECC marks where the snap set origin lies locally.
                    Point3f newPoint = MathUtilities.convertSpaces(point, ihs, this);
                    pointFromiHS.set(newPoint);
                }
            } catch (Exception e) {
                // Any failure is only logged, and ECC keeps its previous value.
                System.out.println("Automatically Generated Exception Log(BasicElectricalReceptacle.java,657)["
                        + e.getClass() + "]: " + e.getMessage());
                System.err.println("got exception when " +
                        "BasicElectricalReceptacle call getNamedPointLocal(ECC)" + e);

            }
        }
    }

    public String getToolTip(Point3f pickPosition) {
        String toolTip = super.getToolTip(pickPosition);

        if (isOnBaseLine()) {
            // The prefix shows which area holds the receptacle; receptacles outside both kinds of
            // area keep the plain tooltip.
            toolTip = "Raceway: " + toolTip;
        } else if (isOnBeltLine()) {
            toolTip = "Beltline: " + toolTip;
        }
        return toolTip;
    }

    public boolean isLeftMostReceptacle() {
        // The end is read from the named point on the light weight type it was created from;
        // "LH_Recp" marks the left end and "RH_Recp" the right end.
        LightWeightTypeObject lwType = getLwTypeCreatedFrom();
        if (lwType != null) {
            return "LH_Recp".equals(lwType.getNamedPoint());
        }
        return false;
    }

    public boolean isRightMostReceptacle() {
        LightWeightTypeObject lwType = getLwTypeCreatedFrom();
        if (lwType != null) {
            return "RH_Recp".equals(lwType.getNamedPoint());
        }
        return false;
    }

    public ElectricalGraphEdge getGraphEdge() {
        BasicElectricalCable cable = getElectricCable();
        if (cable != null) {
            return cable.getEdge(this);
        }
        return null;
    }

    protected void validateVerticalJumperEnds() {
        String holeType = getAttributeValueAsString("Generic_Hole_Type");
        // Only base line jumpers that are not yet linked are relinked, and the link is set on both
        // sides so the jumper will not be claimed again.
        if ("Jumper".equals(holeType)) {
            if (isOnBaseLine()) {
                if (verticalJumperEnd == null) {
                    BasicElectricalVerticalJumper jumper = getVerticalJumperEndForRelinking();
                    if (jumper != null) {
                        setVerticalJumperEnd(jumper);
                        jumper.setRecpVerticalJumperEnd(this);
                    }
                }
            }
        }
    }

    protected BasicElectricalVerticalJumper getVerticalJumperEndForRelinking() {
        // The connecting segments are searched before the receptacle's own segment, which is added
        // last.
        Segment s = getSegment();
        if (s != null) {
            Vector seg = new Vector();
            seg.addAll(s.getConnectingSegments());
            seg.add(s);
            BasicElectricalCable cable;
            for (Iterator iterator = seg.iterator(); iterator.hasNext();) {
                s = (Segment) iterator.next();
                cable = BasicElectricalUtility.getElectricalCable(s, false);
                if (cable != null) {
                    Iterator i = cable.getAllJumpers().iterator();
                    while (i.hasNext()) {
                        BasicElectricalVerticalJumper jumper = (BasicElectricalVerticalJumper) i.next();
                        // A jumper is free when it is wireable and neither of its end links is
                        // set; the first one found is returned.
                        if (jumper.isWireablePart()) {
                            if (jumper.getRecpVerticalJumperEnd() == null) {
                                if (jumper.getVerticalJumperEnd() == null) {
                                    return jumper;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void validateBeltway() {
        if (isOnBeltLine()) {
            BasicElectricalArea area = getElectricalArea();
            if (area != null) {
                // This receptacle is taken out of the collection so that only the remaining
                // receptacles are checked for wireable content.
                Collection columns = area.getReceptacles();
                columns.remove(this);
                boolean standardContent = false;
                BasicElectricalReceptacle recp;
                for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
                    recp = (BasicElectricalReceptacle) iterator.next();
                    if (recp != null) {
                        if (recp.isWireablePart()) {
                            standardContent = true;
                            break;
                        }
                    }
                }
                // When no other wireable receptacle remains, destroyBeltway is called; here it
                // does nothing, so any effect comes from subclasses.
                if (!standardContent) {
                    destroyBeltway();
                }
            }
        }

        // The cable solver is re-solved whether or not the beltway was removed.
        GeneralSnapSet snapSet = getGeneralSnapSet();
        if (snapSet != null) {
            BasicElectricalCableSolver cableSolver = snapSet.getCableSolver(getRequiredCableSolver());
            if (cableSolver != null) {
                cableSolver.setModified(true);
                cableSolver.solve();
            }
        }
    }

    public void deletedByUser() {
        super.deletedByUser();
        // The beltway check runs after the superclass has handled the user deletion.
        validateBeltway();
    }

    public void destroyBeltway() {
    }

    public BasicInternalExtrusion getBeltway() {
        // The search starts at the nearest BasicFrame ancestor and returns the first internal
        // extrusion found beneath it.
        EntityObject parent = getParentByClass(BasicFrame.class);
        if (parent != null) {
            LinkedList panelExtrusions = (LinkedList) ((BasicFrame) parent).getChildrenByClass(BasicInternalExtrusion.class, true, true);
            for (Iterator iterator = panelExtrusions.iterator(); iterator.hasNext();) {
                BasicInternalExtrusion extrusion = (BasicInternalExtrusion) iterator.next();
                return extrusion;
            }
        }
        return null;
    }

    public EntityObject getParentByClass(Class lookForClass) {
        // This entity itself is tested first. When no ancestor matches, the loop ends with null,
        // and that null is returned.
        EntityObject foundObject = this;
        while (foundObject != null) {
            if (lookForClass.isAssignableFrom(foundObject.getClass())) {
                return foundObject;
            }
            foundObject = foundObject.getParentEntity();
        }
        return foundObject;
    }


    public void destroyIntent() {
        // Unlike setPowerIntent(null), this only drops the reference: nothing is marked modified
        // and nothing is re-solved.
        powerIntent = null;
    }


    @Override
    public void validateWireLoadFromBasicWireIntent(BasicWireIntent wi) {
    }
}
