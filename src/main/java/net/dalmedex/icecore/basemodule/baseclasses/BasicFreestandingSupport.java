/*
 * Models a freestanding support that carries three attribute grips (left width, right width and
 * depth), places named snap points and rotations from its X, Y and Z dimensions, and filters its
 * options by the depth range a parent worksurface allows. The grips are built in the constructor
 * and repositioned by updateGrips after each solve. Their listeners set leftShiftNeeded, which the
 * next solve reads to move the base point. When the inherited trigger or solve manager is null,
 * the support falls back to its own private managers, and solve then drains that solve manager's
 * outstanding entities. Rendering and teardown calls for 2D, elevation and 3D go to the superclass
 * first and then to the three grips.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.warnings.BasicWarningReason3001;
import net.lanmerex.icelib.warnings.WarningReason0192;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityPointInRectangleSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSupport;
import net.dalmedex.icecore.basemodule.triggersystem.EntitySolveManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

/**
 * 
 * A generic freestanding support class.
 * 
 */
public class BasicFreestandingSupport extends TransformableTriggerUser implements BasicAttributeGrippable, WorksurfaceSupport, SupportHeightEntity {

    /**
     * Width grip whose listener sets leftShiftNeeded to false; its candidate points in
     * getAttributeMap run from the -Y/2 edge toward +Y.
     */
    private BasicAttributeGrip rightWidthGrip;
    /**
     * Width grip whose listener sets leftShiftNeeded to true; its candidate points run from the
     * +Y/2 edge toward -Y.
     */
    private BasicAttributeGrip leftWidthGrip;
    /**
     * Built with 2 where both width grips use 0; its candidate points lie along -X from the
     * origin.
     */
    private BasicAttributeGrip depthGrip;

    /**
     * Used only by doInitialCalculate, for a modified support that has no worksurface ancestor.
     */
    private EntityBoundsIntersectSnapper GSSsnapper = new EntityBoundsIntersectSnapper(this, 0f, GeneralSnapSet.class, Solution.class);
    /**
     * Used only by addToSolution, and only while IceBoxMainPanel.snapState is on.
     */
    private EntityPointInRectangleSnapper WSsnapper = new EntityPointInRectangleSnapper(this, AbstractBaseWorksurface.class);

    /**
     * Three states: null means no shift is pending, true is set by the left grip and false by the
     * right grip; solve reads the value and resets it to null.
     */
    private Boolean leftShiftNeeded = null;

    /**
     * Returned by getTriggerManager only when the inherited manager is null.
     */
    private TriggerManager notUnderSnapSetTriggerManager = new TriggerManager();
    /**
     * Returned by getSolveManager when the inherited manager is null; solve compares against this
     * exact instance to decide whether to drain outstanding entities itself.
     */
    private EntitySolveManager notUnderSnapSetSolveManager = new EntitySolveManager();

    /**
     * Named points and rotations are registered here before the grips are built;
     * calculateNamedPoints and calculateNamedRotations later overwrite these same entries, and
     * every draw, destroy and selection method reads the grip fields set by setupGripPainters.
     */
    public BasicFreestandingSupport(String newId, TypeObject type, OptionObject option) {
        super(newId, type, option);
        
        setupNamedPoints();
        setupNamedRotations();
        setupGripPainters();
    }

    /**
     * Adds nothing to the superclass copy and returns the object it was given.
     */
    public BasicFreestandingSupport buildClone(BasicFreestandingSupport newObject) {
        super.buildClone(newObject);
        return newObject;
    }

    public BasicFreestandingSupport buildClone2(BasicFreestandingSupport newObject) {
        super.buildClone2(newObject);
        return newObject;
    }

    /**
     * The new support keeps the same id, type and option, and its constructor builds its own named
     * points and grips before buildClone copies the superclass state.
     */
    public Object clone() {
        BasicFreestandingSupport newObject = new BasicFreestandingSupport(getId(), this.currentType, this.currentOption);
        return buildClone(newObject);
    }

    /**
     * Returns newObject, not the frameClone argument.
     */
    public EntityObject buildFrameClone(BasicFreestandingSupport newObject, EntityObject frameClone) {
        super.buildFrameClone(newObject, frameClone);

        return newObject;
    }

    /**
     * Shifts the support after a width grip change so that the opposite side stays in place.
     */
    public void solve() {
        // Y is read before and after the first solve, so the difference is the width change.
        // Example: width 30 grows to 36; a left-grip change gives shift 30 - 36 = -6 and base
        // point (0, -3, 0), and a right-grip change gives 6 and (0, 3, 0).
        float modBackDepth = getYDimension();
        super.solve();
        float unmodBackDepth = getYDimension();

        if (leftShiftNeeded != null) {
            float shift = leftShiftNeeded.booleanValue() ? modBackDepth - unmodBackDepth : unmodBackDepth - modBackDepth;
            // The shift is halved because the named points sit at ±Y/2 around the local origin, so
            // the support's extent is centred on that origin in Y.
            setBasePointLocal(new Point3f(0, (float) (shift / 2.0), 0));
            setModified(true);
            // A second solve applies the new base point; clearing the flag afterwards keeps later
            // solves from shifting again.
            super.solve();
            leftShiftNeeded = null;
        }

        // Solve outstanding entities if solve manager of entity is temporary NOT_UNDER_SNAP_SET_SOLVE_MANAGER 
        if (notUnderSnapSetSolveManager == getSolveManager()) {
            // With no solution, outstanding entities stay queued on the private manager.
            Solution solution = getSolution();
            if (solution != null) {
                notUnderSnapSetSolveManager.solveOutstandingEntities(solution);
            }
        }
    }

    /**
     * All grips are refreshed before the superclass runs its after-solve work.
     */
    public void afterSolve(Collection<EntityObject> justNowSolvedEntities) {

        updateGrips(null);
        super.afterSolve(justNowSolvedEntities);
    }

    /**
     * The height indicator is applied before the parent option logic runs.
     */
    public void modifyCurrentOption() {
        // Change the attributes of the supporting object
        validateIndicators();

        // This will basically call up to the parent(s)
        super.modifyCurrentOption();
    }

    /**
     * The worksurface height is turned into a string by concatenation; with no worksurface the
     * indicator is left unchanged.
     */
    protected void validateIndicators() {
        WorksurfaceInterface ws = getWorksurface();
        if (ws != null) {
            // check height
            applyChangesForAttribute("Support_Height_Indicator", ws.getWorksurfaceHeight() + "");
        }
    }

    /**
     * Hook that subclasses can override; by default it returns the nearest worksurface ancestor.
     */
    protected WorksurfaceInterface getWorksurface() {
        return getParentWorksurface();
    }

    @Override
    protected void calculateGeometricCenter() {

        // The body spans x from -X to 0, y around 0 and z from 0 to Z, so the centre is (-X/2, 0,
        // Z/2). Example: X = 24 and Z = 28 give (-12, 0, 14).
        setGeometricCenterPointLocal(new Point3f(-getXDimension() / 2, 0, getZDimension() / 2));
    }
    
    /**
     * Every point starts at the origin; calculateNamedPoints gives them their real coordinates.
     */
    protected void setupNamedPoints() {
        
        addNamedPoint(NamedPoints.SBL.name(), new Point3f());
        addNamedPoint(NamedPoints.SFL.name(), new Point3f());
        addNamedPoint(NamedPoints.SBR.name(), new Point3f());
        addNamedPoint(NamedPoints.SFR.name(), new Point3f());
        addNamedPoint(NamedPoints.SMR.name(), new Point3f());
        addNamedPoint(NamedPoints.SML.name(), new Point3f());
        addNamedPoint(NamedPoints.SBM.name(), new Point3f());
        
        // Used where our work surface is a TOP, and it needs to snap to the top of the file
        addNamedPoint(NamedPoints.StorageTop.name(), new Point3f());
        
        addNamedPoint(NamedPoints.WS_BACK_LEFT_SIDE.name(), new Point3f());
        addNamedPoint(NamedPoints.WS_BACK_RIGHT_SIDE.name(), new Point3f());

        addNamedPoint(NamedPoints.LEFT_SUPPORTING_SPAN_POINT.name(), new Point3f());
        addNamedPoint(NamedPoints.RIGHT_SUPPORTING_SPAN_POINT.name(), new Point3f());

        addNamedPoint("Drawer1", new Point3f());
        addNamedPoint("Drawer2", new Point3f());

        // Unique to freestanding support
        addNamedPoint("SML_Worksurface_Z_Offset", new Point3f());
    }

    @Override
    protected void calculateNamedPoints() {
        // The superclass points are computed first. Example with X = 24 and Y = 30: SBL (-24, -15,
        // 0), SFL (0, -15, 0), SBR (-24, 15, 0), SFR (0, 15, 0), SBM (-24, 0, 0). SMR has the same
        // coordinates as SFR, and SML the same as SFL.
        super.calculateNamedPoints();
        
        // Detailed bottom and top point definitions for the sake of snapping:
        getNamedPointLocal(NamedPoints.SBL.name()).set(-getXDimension() , (float) -(getYDimension() / 2.0), 0);
        getNamedPointLocal(NamedPoints.SFL.name()).set(0 , (float) -(getYDimension() / 2.0), 0);
        getNamedPointLocal(NamedPoints.SBR.name()).set(-getXDimension(), (float) (getYDimension() / 2.0), 0);
        getNamedPointLocal(NamedPoints.SFR.name()).set(0, (float) (getYDimension() / 2.0), 0);
        getNamedPointLocal(NamedPoints.SMR.name()).set(0, (float) (getYDimension() / 2.0), 0);
        getNamedPointLocal(NamedPoints.SML.name()).set(0, (float) -(getYDimension() / 2.0), 0);
        getNamedPointLocal(NamedPoints.SBM.name()).set(-getXDimension(), 0, 0);
        
        // Drawer heights are fixed at 8 and 20 and do not depend on the support's dimensions.
        getNamedPointLocal("Drawer1").set(0, 0, 8);
        getNamedPointLocal("Drawer2").set(0, 0, 20);
        
        // Centre of the top face: (-X/2, 0, Z).
        getNamedPointLocal(NamedPoints.StorageTop.name()).set(-getXDimension() / 2, 0, getZDimension());
        
        float top = 0;
        WorksurfaceInterface ws = getParentWorksurface();
        if (ws != null){
            // The worksurface origin is converted into this support's local space; both back-side
            // points take its x and sit at the ±Y/2 edges at z 0.
            Point3f wsPointInMe = MathUtilities.convertSpaces(new Point3f(), (EntityObject)ws, this);
            getNamedPointLocal(NamedPoints.WS_BACK_LEFT_SIDE.name()).set(wsPointInMe.x, -getYDimension() / 2, 0);
            getNamedPointLocal(NamedPoints.WS_BACK_RIGHT_SIDE.name()).set(wsPointInMe.x, getYDimension() / 2, 0);
            
            // Example: a maximum supporting span of 48 and Y = 30 give span 24 + 15 = 39, so the
            // span points are (-X, -39, 0) and (-X, 39, 0).
            float span = (ws.getMaxSupportingSpanDistance())/2 + getYDimension() / 2;
            getNamedPointLocal(NamedPoints.LEFT_SUPPORTING_SPAN_POINT.name()).set(-getXDimension(), -span, 0);
            getNamedPointLocal(NamedPoints.RIGHT_SUPPORTING_SPAN_POINT.name()).set(-getXDimension(), span, 0);
            
            // The gap from the support top to the worksurface height. Example: height 29 and Z =
            // 28 give 1. Without a worksurface it stays 0.
            top = ws.getWorksurfaceHeight() - getZDimension();
        } else {
            // Point3f.set copies the coordinates of SBL and SBR, so the back-side points do not
            // share objects with them. The span points keep whatever values they last had.
            getNamedPointLocal(NamedPoints.WS_BACK_LEFT_SIDE.name()).set(getNamedPointLocal(NamedPoints.SBL.name()));
            getNamedPointLocal(NamedPoints.WS_BACK_RIGHT_SIDE.name()).set(getNamedPointLocal(NamedPoints.SBR.name()));
        }        
        
        // Unique to freestanding support
        getNamedPointLocal("SML_Worksurface_Z_Offset").set(getNamedPointLocal(NamedPoints.SML.name()).x, getNamedPointLocal(NamedPoints.SML.name()).y, top);
    }
    
    /**
     * Starts as a zero vector; calculateNamedRotations gives it its value.
     */
    protected void setupNamedRotations() {
              
        // Define our defaults
        addNamedRotation(NamedRotations.StorageTop.name(), new Vector3f());
    }
    
    @Override
    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
        // Update the orientation for our StorageTop
        getNamedRotationLocal(NamedRotations.StorageTop.name()).set(0, 0, (float) Math.toRadians(90));
    }

    @Override
    protected SimpleSnapper addSimpleSnappables(boolean definePoints, SimpleSnapper snapper) {
        
        // Passes true to the superclass whatever definePoints was.
        snapper = super.addSimpleSnappables(true, snapper);
        
        // We always make use of our namedPoints            
        snapper.addPointToPointSnapRule(SnapRules.LR.name(), getNamedPointLocal(NamedPoints.SFL.name()), 0f, 10, false);
        snapper.addPointToPointSnapRule(SnapRules.RR.name(), getNamedPointLocal(NamedPoints.SFR.name()), 0f, 10, false);
        // Point-to-line rule anchored at the local origin.
        snapper.addPointToLineSnapRule(SnapRules.WSFE.name(), new Point3f(), 0f, 10);

        return snapper;
    }
    
    @Override
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection snapTargets) {
        super.addSimpleSnapTargets(snapTargets);
        
        // The snap rules we will be validating against
        snapTargets.addWorldSpaceSnapPoint(SnapRules.LR.name(), getNamedPointWorld(NamedPoints.SFR.name()), getRotationWorldSpace());
        snapTargets.addWorldSpaceSnapPoint(SnapRules.RR.name(), getNamedPointWorld(NamedPoints.SFL.name()), getRotationWorldSpace());
        // Extra target at the SFL position raised to full height Z, converted to world space.
        snapTargets.addWorldSpaceSnapPoint("SFL_UP", convertPointToWorldSpace(new Point3f(0, -getYDimension() / 2, getZDimension())), getRotationWorldSpace());
    }
    
    public void calculate() {

        super.calculate();
    }

    /**
     * Snapping to a GeneralSnapSet happens only after the superclass initial calculation, and only
     * for a modified support with no worksurface ancestor.
     */
    protected void doInitialCalculate() {
        super.doInitialCalculate();
        
        // snap modified/new object to GSS
        if(isModified() && this.getParentWorksurface() == null){
            GSSsnapper.trySnap();
        }
    }

    /**
     * Overrides with an empty body, so calling it has no effect on this support.
     */
    public void calculateLocalSpace() {}
    
    /**
     * Snaps the support to a worksurface it lies within, when snapping is enabled.
     */
    public void addToSolution(Solution solution) {
        super.addToSolution(solution);
        
        // The geometric centre is passed with null as the second argument.
        if (IceBoxMainPanel.snapState) {
            // Top Snap to Worksurface bounding box
            WSsnapper.trySnap(this.getGeometricCenterPointLocal(), null);
        }
    }
    
    /**
     * Walks up the parent chain and returns the nearest ancestor that is a WorksurfaceInterface,
     * or null when none is found.
     */
    public WorksurfaceInterface getParentWorksurface(){
        EntityObject parent = this.getParentEntity();

        while (parent != null) {
            if (parent instanceof WorksurfaceInterface) {
                return (WorksurfaceInterface) parent;
            } else {
                parent = parent.getParentEntity();
            }
        }

        return null;
    }

    @Override
    public void destroy() {
        // The support is destroyed normally when the parent is not a GeneralSnapSet, when there is
        // no solution, when the selection vector is null, or when this support is selected.
        EntityObject myParent = getParentEntity();

        // Under a GSS, an unselected support is put back into the tree instead of being destroyed
        if (myParent instanceof GeneralSnapSet) {
            Solution solution = getSolution();
            if (solution != null) {
                Vector selected = solution.getSelectedEntities();
                if (selected != null && !selected.contains(this)) {
                    this.setModified(true);
                    // Marked modified before being re-added, then returns without calling
                    // super.destroy.
                    solution.addToTree(this);
                    
                    return;
                }
            }
        }

        super.destroy();
    }
    
    /**
     * The GeneralSnapSet is looked up and marked before super.cutFromTree runs, while this support
     * is still in its place in the tree.
     */
    public void cutFromTree() {
        
        // If we are being cut or deleted, mark our GeneralSnapSet as modified.
        GeneralSnapSet gss = getGeneralSnapSet();
        if (gss != null) {
            gss.setModified(true);
        }
        
        super.cutFromTree();
    }
    
    public void draw2D(int flatPassDepth, Ice2DContainer renderer, SolutionSetting viewSetup) {
        super.draw2D(flatPassDepth, renderer, viewSetup);
        
        // Grips are drawn after the entity, in the order left, right, depth.
        leftWidthGrip.draw2D(flatPassDepth, renderer, viewSetup);
        rightWidthGrip.draw2D(flatPassDepth, renderer, viewSetup);
        depthGrip.draw2D(flatPassDepth, renderer, viewSetup);
    }
    
    public void destroy2DAsset() {
        super.destroy2DAsset();
        
        leftWidthGrip.destroy2DAsset();
        rightWidthGrip.destroy2DAsset();
        depthGrip.destroy2DAsset();
    }
    
    public void cutFromTree2D() {
        super.cutFromTree2D();
        
        leftWidthGrip.cutFromTree2D();
        rightWidthGrip.cutFromTree2D();
        depthGrip.cutFromTree2D();
    }
    
    public void draw2DElevation(int elevationPassDepth, Ice2DContainer renderer, boolean dirtyPass, SolutionSetting viewSetup) {
        super.draw2DElevation(elevationPassDepth, renderer, dirtyPass, viewSetup);
        
        leftWidthGrip.draw2DElevation(elevationPassDepth, renderer, viewSetup);
        rightWidthGrip.draw2DElevation(elevationPassDepth, renderer, viewSetup);
        depthGrip.draw2DElevation(elevationPassDepth, renderer, viewSetup);
    }
    
    public void destroy2DElevation() {
        super.destroy2DElevation();
        
        leftWidthGrip.destroy2DElevation();
        rightWidthGrip.destroy2DElevation();
        depthGrip.destroy2DElevation();
    }
    
    public void draw3D(Group parentNode, int dirtyPass) {
        // Dirty state is read before super.draw3D, so the grips are redrawn based on the state
        // from before the entity is drawn.
        boolean dirtyPass2 = isDirty(dirtyPass);
        super.draw3D(parentNode, dirtyPass);
        
        if (dirtyPass2) {
            leftWidthGrip.draw3D(parentNode, dirtyPass);
            rightWidthGrip.draw3D(parentNode, dirtyPass);
            depthGrip.draw3D(parentNode, dirtyPass);
        }
    }
    
    public void destroy3D() {
        super.destroy3D();
        
        leftWidthGrip.destroy3D();
        rightWidthGrip.destroy3D();
        depthGrip.destroy3D();
    }

    @Override
    public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip gripMoved) {

        // The result is a TreeSet, so points come back in AttributeGripPoint's natural order and
        // points that compare equal are kept once. A grip that matches none of the three branches
        // gives an empty set.
        SortedSet<AttributeGripPoint> gripPointSet = new TreeSet<AttributeGripPoint>();
        
        if (gripMoved.equals(rightWidthGrip)) {
            String widthAttribute = this.getWidthAttribute();
            Attribute attributeObject = this.getAttributeObject(widthAttribute);

            if (attributeObject != null) {

                Vector possibleOptions = this.getCurrentType().getPossibleOptionVector();
                Vector acceptableOptions = new Vector();
                // A world Z is placed into each candidate point, with 0 when the world centre is
                // null.
                float ourZ = getGeometricCenterPointWorld() == null ? 0 : getGeometricCenterPointWorld().z;

                Vector vVals = 
                    IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(widthAttribute, this, acceptableOptions, possibleOptions);
                
                Iterator it = vVals.iterator();

                // for each possible value of the width attribute
                while (it.hasNext()) {
                    // Each allowed width value is parsed as float and cut to an int, so "36.5"
                    // becomes 36; a non-numeric value throws NumberFormatException.
                    String heightAttrString = (String) it.next();

                    Attribute newGripValue = (Attribute) attributeObject.clone();
                    newGripValue.setCurrentValueAsString(heightAttrString);

                    // add grip drawing points
                    int heightAttrInt = (int) Float.parseFloat(heightAttrString);

                    // Right grip candidates are measured from the -Y/2 edge. Example: Y = 30 and
                    // value 36 give y = -15 + 36 = 21.
                    AttributeGripPoint a = new AttributeGripPoint(new Point3f(-getXDimension() / 2, -(getYDimension() / 2) + heightAttrInt, ourZ),
                        heightAttrInt, new Attribute[] {
                            newGripValue
                    });
                    gripPointSet.add(a);
                }
            }
        } else if (gripMoved.equals(leftWidthGrip)) {
            String widthAttribute = this.getWidthAttribute();
            Attribute attributeObject = this.getAttributeObject(widthAttribute);

            if (attributeObject != null) {
                Vector possibleOptions = this.getCurrentType().getPossibleOptionVector();
                Vector acceptableOptions = new Vector();
                float ourZ = getGeometricCenterPointWorld() == null ? 0 : getGeometricCenterPointWorld().z;

                Vector vVals = 
                    IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(widthAttribute, this, acceptableOptions, possibleOptions);

                Iterator it = vVals.iterator();
                
                // for each possible value of the width attribute
                while (it.hasNext()) {
                    String heightAttrString = (String) it.next();

                    Attribute newGripValue = (Attribute) attributeObject.clone();
                    newGripValue.setCurrentValueAsString(heightAttrString);

                    // add grip drawing points
                    int heightAttrInt = (int) Float.parseFloat(heightAttrString);

                    // Left grip candidates are measured from the +Y/2 edge. Example: Y = 30 and
                    // value 36 give y = 15 - 36 = -21.
                    AttributeGripPoint a = new AttributeGripPoint(new Point3f(-getXDimension() / 2, (getYDimension() / 2) - heightAttrInt,
                        ourZ), heightAttrInt, new Attribute[] {
                            newGripValue
                    });
                    gripPointSet.add(a);
                }
            }
        } else if (gripMoved.equals(depthGrip)) {
            String depthAttribute = this.getDepthAttribute();
            Attribute attributeObject = this.getAttributeObject(depthAttribute);

            if (attributeObject != null) {
                Vector possibleOptions = this.getCurrentType().getPossibleOptionVector();
                Vector acceptableOptions = new Vector();
                float ourZ = getGeometricCenterPointWorld() == null ? 0 : getGeometricCenterPointWorld().z;

                Vector vVals = 
                    IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(depthAttribute, this, acceptableOptions, possibleOptions);

                Iterator it = vVals.iterator();

                // for each possible value of the depth attribute
                while (it.hasNext()) {
                    String depthAttrString = (String) it.next();

                    Attribute newGripValue = (Attribute) attributeObject.clone();
                    newGripValue.setCurrentValueAsString(depthAttrString);

                    // add grip drawing points
                    int heightAttrInt = (int) Float.parseFloat(depthAttrString);

                    // Depth candidates lie along -X. Example: value 24 gives (-24, 0, z).
                    AttributeGripPoint a =
                        new AttributeGripPoint(new Point3f(-heightAttrInt, 0, ourZ), heightAttrInt, new Attribute[] {
                            newGripValue
                    });
                    gripPointSet.add(a);
                }
            }
        } 

        return gripPointSet;
    }

    /**
     * Builds a new list on each call, always in the order left, right, depth.
     */
    @Override
    public List<BasicAttributeGrip> getGrips() {
    
        // return each grip
        List<BasicAttributeGrip> list = new LinkedList<BasicAttributeGrip> ();
        list.add(leftWidthGrip);
        list.add(rightWidthGrip);
        list.add(depthGrip);
        return list;
    }

    /**
     * Grips are flagged first, then the subclass hook runs, then child storage tops are matched to
     * this selection.
     */
    public void setSelected(boolean selected, Solution solution) {
        super.setSelected(selected, solution);
        
        // flag the grips
        leftWidthGrip.setSelected(selected);
        rightWidthGrip.setSelected(selected);
        depthGrip.setSelected(selected);

        doKeyAlikeSelection(selected, solution);

        // keep the selection of child storage tops in line with this support
        Iterator it = this.getChildren();
        while (it.hasNext()) {
            Object child = it.next();
            if (child instanceof BasicStorageTop) {
                // select this guy
                if (((BasicStorageTop) child).isSelected() != selected) {
                    ((BasicStorageTop) child).setSelected(selected, solution);
                }
            }
        }
    }
    
    /**
     * Empty hook that subclasses can override to select related entities.
     */
    protected void doKeyAlikeSelection(boolean selected, Solution solution) {
        ;
    }
    
    @Override
    public void setupGripPainters() {
        // Both width grips get 0 and the depth grip gets 2. The depth grip has no listener, so
        // depth changes never set leftShiftNeeded.
        leftWidthGrip = new RelativeAttributeGrip(this, 0);
        rightWidthGrip = new RelativeAttributeGrip(this, 0);
        depthGrip = new RelativeAttributeGrip(this, 2);

        leftWidthGrip.addListener(new GripListener() {

            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String oldVal, String newVal) {
                // Returns true after recording which side moved; solve uses the recorded side.
                leftShiftNeeded = true;
                return true;
            }
        });

        rightWidthGrip.addListener(new GripListener() {
            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String oldVal, String newVal) {
                leftShiftNeeded = false;
                return true;
            }
        });
    }

    @Override
    public void updateGrips(BasicAttributeGrip dragged) {
        
        // A null argument updates all three grips; otherwise only the grip that equals the dragged
        // one is updated. Each width grip sits on its ±Y/2 edge at x = -X/2 and is anchored at y =
        // 0.
        if (dragged == null || dragged.equals(rightWidthGrip)) {
            // relative
            Attribute attributeObject = getAttributeObject(getWidthAttribute());
            if (attributeObject != null) {
                AttributeGripPoint point = new AttributeGripPoint(attributeObject);
                rightWidthGrip.updateGrip(point);
                // The world Z of the geometric centre is used directly, so that point must exist
                // when grips are updated.
                rightWidthGrip.setLocation(new Point3f(-getXDimension() / 2, getYDimension() / 2, getGeometricCenterPointWorld().z));
                rightWidthGrip.setAnchorLocation(new Point3f(-getXDimension() / 2, 0, getGeometricCenterPointWorld().z));
            }
        }
        if (dragged == null || dragged.equals(leftWidthGrip)) {
            Attribute attributeObject = getAttributeObject(getWidthAttribute());
            if (attributeObject != null) {
                AttributeGripPoint point = new AttributeGripPoint(attributeObject);
                leftWidthGrip.updateGrip(point);
                leftWidthGrip.setLocation(new Point3f(-getXDimension() / 2, -getYDimension() / 2, getGeometricCenterPointWorld().z));
                leftWidthGrip.setAnchorLocation(new Point3f(-getXDimension() / 2, 0, getGeometricCenterPointWorld().z));
            }
        }
        if (dragged == null || dragged.equals(depthGrip)) {
            Attribute attributeObject = getAttributeObject(getDepthAttribute());
            if (attributeObject != null) {
                AttributeGripPoint point = new AttributeGripPoint(attributeObject);
                depthGrip.updateGrip(point);
                // The depth grip sits at the back (x = -X) and is anchored at x = 0.
                depthGrip.setLocation(new Point3f(-getXDimension(), 0, getGeometricCenterPointWorld().z));
                depthGrip.setAnchorLocation(new Point3f(0, 0, getGeometricCenterPointWorld().z));
            }
        }
    }

    /**
     * Checks names in a fixed order and returns the first present attribute name, or null when
     * none is present.
     */
    private String getDepthAttribute() {
        if (getAttributeObject("Depth_Indicator") != null) {
            return "Depth_Indicator";
        } else if (getAttributeObject("Cabinet_Depth") != null) {
            return "Cabinet_Depth";
        } else if (getAttributeObject("Pedestal_Depth_Indicator") != null) {
            return "Pedestal_Depth_Indicator";
        }

        return null;
    }

    /**
     * The first name is found with containsAttributeKey, the others with getAttributeObject;
     * returns null when none is present.
     */
    private String getWidthAttribute() {
        if (this.containsAttributeKey("File_Width_Indicator")) {
            return "File_Width_Indicator";
        } else if (getAttributeObject("Cabinet_Width") != null) {
            return "Cabinet_Width";
        } else if (getAttributeObject("Pedestal_Width_Indicator") != null) {
            return "Pedestal_Width_Indicator";
        }

        return null;
    }

    @Override
    public void handleWarnings() {
        super.handleWarnings();
        // Warn when storage overlaps other storage
        WarningReason0192.addRequiredWarning("Storage is overlapping", this, BasicFreestandingSupport.class, 0.001f);
        
        BasicWarningReason3001.addRequiredWarning(this);
    }
    
    // Override the possible option vector filter to include a filter based on the back dimension
    public Vector<OptionObject> getPossibleOptions(Vector<OptionObject> options, boolean includeFilterFileTrigger) {
        // The superclass filter runs first, and the depth filter narrows its result.
        return getPossibleOptionsLeftFromDepthFilter(super.getPossibleOptions(options, includeFilterFileTrigger));
    }
    
    /**
     * With no worksurface ancestor, the input vector is returned unchanged; otherwise a new vector
     * holds the options that fit.
     */
    protected Vector<OptionObject> getPossibleOptionsLeftFromDepthFilter(Vector<OptionObject> possibilities) {
        WorksurfaceInterface ws = this.getParentWorksurface();
        if (ws != null) {
            float maxSupportDepth = ws.getMaximumWorksurfaceDepthFor(this);
            float minSupportDepth = ws.getMinimumWorksurfaceDepthFor(this);

            Vector<OptionObject> result = new Vector<OptionObject>();

            // now we test every option against the test depth(s) specified by the worksurface.
            for (OptionObject aOption : possibilities) {
                
                float requiredTestDepth = 0f;
                
                // what is the true back depth of this support? Cannot allow one that is to large or too small.
                String optionBackDepth = aOption.getAttributeValueAsString(getDepthAttribute());
                if (optionBackDepth != null) {
                
                    // An option's own depth attribute comes first; its static XDimension is used
                    // only when that attribute is absent.
                    requiredTestDepth = Float.parseFloat(optionBackDepth);                    
                } else {
                    FloatAttribute xDimension = (FloatAttribute) aOption.getAttributeObject("XDimension_Static", "XDimension");
                    
                    if (xDimension != null) {
                        // Base our decision on our actual x dimension
                        requiredTestDepth = xDimension.getCurrentValue();           
                    } else {
                        // No depth found, so accept the option at the maximum depth
                        requiredTestDepth = maxSupportDepth;
                    }

                }
                
                // Both limits allow 0.01 of slack. Example: a range of 24 to 30 accepts 30.005 and
                // 23.995 but rejects 31 and 23.
                boolean tooBig = requiredTestDepth > maxSupportDepth + 0.01f; 
                boolean tooSmall = requiredTestDepth < minSupportDepth - 0.01f;
                
                if (!(tooBig || tooSmall)) {
                    result.add(aOption);
                }
            }
            
            return result;
        } else {
            return possibilities;
        }
    }
    
    /**
     * Uses the same lookup as the option filter but on the current option, and returns 0 when
     * neither a depth attribute nor an XDimension is found.
     */
    public float getSupportDepth() {
        float supportDepth = 0f;
        
        String optionBackDepth = this.getCurrentOption().getAttributeValueAsString(getDepthAttribute());
        if (optionBackDepth != null) {
        
            supportDepth = Float.parseFloat(optionBackDepth);            
        } else {
            FloatAttribute xDimension = (FloatAttribute) this.getCurrentOption().getAttributeObject("XDimension_Static", "XDimension");
            
            if (xDimension != null) {
                // Base our decision on our actual x dimension
                supportDepth = xDimension.getCurrentValue();           
            }
        }
        
        return supportDepth;
    }
    
    /**
     * Same ancestor walk as getParentWorksurface, but for the nearest BasicILine.
     */
    public BasicILine getParentILine() {
        EntityObject parent = this.getParentEntity();
    
        while (parent != null) {
            if (parent instanceof BasicILine) {
                return (BasicILine) parent;
            } else {
                parent = parent.getParentEntity();
            }
        }
    
        return null;
    }
    
    public AdjustmentValue getAdjustmentValue(String code) {
        return getAdjustmentAttributeCurrentValue("AdjustValue", code);
    }
    
    /**
     * Falls back to the private manager, so callers get a non-null manager as long as that field
     * is set.
     */
    public TriggerManager getTriggerManager() {
        TriggerManager superManager = super.getTriggerManager();
        
        // If we have no trigger manager, make use of our own one
        if (superManager == null) {
            superManager = notUnderSnapSetTriggerManager;
        }

        return superManager;
    }

    /**
     * Returning the private instance here is what lets solve recognise it by identity.
     */
    public EntitySolveManager getSolveManager() {
        EntitySolveManager solveManager = super.getSolveManager();
        
        if (solveManager == null) {
            solveManager = notUnderSnapSetSolveManager;
        }

        return solveManager;
    }
    
    /**
     * Always returns the first layer of the root node; parent is used only to reach that root.
     */
    public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode parent) {

        return parent.getRootNode().getLayers().get(0);
    }
    
    /**
     * Returns layer 0 whatever container is passed.
     */
    protected IceCadLayer getCadLayer(IceCadNodeContainer container) {
        return CadLayer.LAYER_0.getLayer();
    }
    
    /**
     * Checks in order: a look-up value keyed by the given option's id, then the dynamic
     * Modesty_Panel_Pullback, then half of Y. Example: Y = 30 and a look-up value 20 give 20 - 15
     * = 5. The last fallback returns +15 itself, not a difference.
     */
    public float getModestyPanelInsetPullBack(OptionObject ourloOption) {
        float pullback = getYDimension() / 2;
        
        if (ourloOption != null) {
            Attribute pullbackSpecific = this.getCurrentOption().getLookUpAttributeObject("Modesty_Panel_PullBack_ReferenceOtherSupport", ourloOption.getId());
                    
            if (pullbackSpecific instanceof FloatAttribute) {
                FloatAttribute modestySpecific = (FloatAttribute) pullbackSpecific;

                return modestySpecific.getCurrentValue() - pullback;
            }
        }

        String pullbackDynamic = this.getAttributeValueAsString("Modesty_Panel_Pullback");
        if (pullbackDynamic != null) {
            return Float.parseFloat(pullbackDynamic) - pullback;
        }
        
        return pullback;
    }
    
    /**
     * Null when the attribute is absent. Example: "18" with Y = 30 gives 18 - 15 = 3.
     */
    public Float getModestyPanelFlushPullBack(OptionObject ourloOption) {
        String flushPullback = this.getAttributeValueAsString("Modesty_Panel_Flush_Pullback");
        if (flushPullback != null) {
            float yDim = getYDimension() / 2;
            
            return Float.parseFloat(flushPullback) - yDim;
        }
        
        return null;
    }
    
    public String getPropertyEditorCategoryDefault() {
        return "Support Components";
    }

    @Override
    public void getSupportHeightList(Collection<String> collectedStrings) {
        // The shared static helper collects heights from the options left after the trigger
        // indicator filters.
        BasicSupportEntity.getSupportHeightList(this, collectedStrings, getPossibleOptionsLeftFromTriggerIndicatorFilters());
    }

    @Override
    public float getWidthFromBasePoint() {
        return getYDimension() / 2;
    }

}
