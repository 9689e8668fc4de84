/*
 * Models the origin end of a render light as a transformable entity whose size is fixed at 12
 * units on each axis. When added to the main solution with a temporary parent light, it is handed
 * to that light instead of being added on its own. Selecting it selects the parent light too, and
 * it recolours the target's connecting lines, which are highlighted only when both ends are
 * selected. It also rebuilds two grips, one for xy and one for height; their changes come back
 * through gripChanged, which moves the base point and copies its z into the origin height
 * attribute.
 */
package net.dalmedex.icebox.icerender;

import java.awt.Color;
import java.util.LinkedList;

import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.FreeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.ParametricAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;

import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/**
 * Origin end of an IceRenderLight; the other end is given by its
 * IceRenderLightTarget.
 */

public class IceRenderLightOrigin extends TransformableEntity implements GripListener {

    /**
     * Set through setTempParent; while non-null, addToSolution on the main solution hands this
     * entity to that light instead of adding it directly.
     */
    private IceRenderLight tempParentLight;
    /**
     * Stays at the local origin (0,0,0) in this class, so calculateGeometricCenter always reports
     * the base point as the centre.
     */
    protected Point3f geoCenter = new Point3f();

    /**
     * Rebuilt by calculateGrips, then drawn, selected and destroyed together with this entity.
     */
    protected LinkedList<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
    protected ParametricAttributeGrip heightGrip = null;
    protected ParametricAttributeGrip xyGrip = null;

    public IceRenderLightOrigin(String id, TypeObject currentType,
            OptionObject currentOption) {
        super(id, currentType, currentOption);

        // 12 units per axis; the height grip in calculateGrips is also placed 12 units up.
        setXDimension(12f);
        setYDimension(12f);
        setZDimension(12f);

    }

    /**
     * Copies only what the superclass copies; tempParentLight and the grips stay unset on the
     * clone.
     */
    public IceRenderLightOrigin buildClone(IceRenderLightOrigin clone) {
        super.buildClone(clone);
        return clone;
    }

    public void setTempParent(IceRenderLight tempParent) {
        tempParentLight = tempParent;
    }

    /**
     * The clone keeps the same id, type and option.
     */
    public Object clone() {
        IceRenderLightOrigin clone = new IceRenderLightOrigin(this.getId(),
                this.currentType, this.currentOption);
        buildClone(clone);
        return clone;
    }

    /**
     * With the main solution and a temporary parent, the parent adopts this entity at index 0, and
     * a selected origin also reselects the parent; in any other case the superclass adds it
     * normally.
     */
    public void addToSolution(Solution solution) {
        boolean needToReturn = false;
        if (solution.isMainSolution()) {
            // Reattach to the parent light instead of adding on our own
            if (tempParentLight != null) {
                tempParentLight.addToTree(this, 0);
                if (isSelected()) // restore the parent's selection too
                    tempParentLight.setSelected(true);
                needToReturn = true;
            }

        }
        if (!needToReturn) {
            super.addToSolution(solution);
        }
    }

    @Override
    public GLSLContext createShaderProgramContext(Shape3D shape3d) {
        GLSLContext glslCon = null;

        return glslCon;
    }
    
    protected void addNormalsToShape(Shape3D newShape){
        
    }

    /**
     * geoCenter is never moved here, so the local centre stays at the base point.
     */
    public void calculateGeometricCenter() {
        setGeometricCenterPointLocal(geoCenter);
        
    }

    /**
     * zDelta is ignored and nothing moves when the flag is true; for example, base (10,5,30) with
     * deltas (2,-1,7) becomes (12,4,30).
     */
    public void translateBasePoint(float xDelta, float yDelta, float zDelta,
            boolean calledPreviouslyForThisParentAlready) {

        if (calledPreviouslyForThisParentAlready == false) {
            // Only the xy position moves; height stays
            Point3f newBasePoint = this.getBasePoint3f();
            setBasePoint(newBasePoint.x + xDelta, newBasePoint.y + yDelta,
                    newBasePoint.z);
            // Keeps the height attribute equal to the unchanged z.
            updateBasePointDependencies();
        }

    }

    /**
     * Assumes the type defines a FloatAttribute named "IceRenderLightOriginHeight"; if it is
     * missing or of another type, the cast or the call fails.
     */
    public void updateBasePointDependencies() {
        Point3f newBasePoint = this.getBasePoint3f();
        ((FloatAttribute) getAttributeObject("IceRenderLightOriginHeight"))
                .setCurrentValue(newBasePoint.z);
    }

    /**
     * Ignores the old lightweight type and keeps the current base point as the local origin.
     */
    protected Point3f calculateLocalOriginPointFromLWtype(
            LightWeightTypeObject oldLWtype, TypeableEntity newEntity) {
        return this.getBasePoint3f();
    }

    /**
     * Returns an empty array unless the parent is an IceRenderLight with a target; otherwise it
     * returns three groups: both ends, origin alone and target alone.
     */
    public SelectionGroup[] createOwnSelectionGroups() {
        IceRenderLight lightParent = null;

        SelectionGroup[] selectionGroups = new SelectionGroup[0];

        if (this.getParentEntity() != null
                && this.getParentEntity() instanceof IceRenderLight) {
            lightParent = (IceRenderLight) this.getParentEntity();
        }

        if (lightParent != null) {

            IceRenderLightTarget target = lightParent.getLightTarget();
            if (target != null) {
                selectionGroups = new SelectionGroup[3];
                selectionGroups[0] = new SelectionGroup("Whole Light", this,
                        target);
                selectionGroups[1] = new SelectionGroup("Orig Only", this);
                selectionGroups[2] = new SelectionGroup("Targ Only", target);

            }
        }

        return selectionGroups;
    }

    /**
     * Unlike the target, the origin passes both selecting and deselecting straight on to the
     * parent light, before its own state changes.
     */
    public void setSelected(boolean selected, Solution activeSolution) {

        IceRenderLight lightParent = null;

        if (isSelected()) {
        }

        if (this.getParentEntity() != null
                && this.getParentEntity() instanceof IceRenderLight) {
            lightParent = (IceRenderLight) this.getParentEntity();
            lightParent.setSelected(selected, activeSolution);
        }

        // Runs before the line checks below, so this.isSelected() already reflects the new state
        // when the colours are chosen.
        super.setSelected(selected, activeSolution);

        if (lightParent != null) {
            IceRenderLightTarget target = lightParent.getLightTarget();
            if (target != null) {

                if (target.line3d != null) {
                    if (target.isSelected() && this.isSelected()) {
                        // The pinkish highlight needs both ends selected; any other combination
                        // gives grey.
                        target.line3d.setColor(new Color(1f, 0.5f, 0.5f));
                    } else {
                        target.line3d.setColor(new Color(0.5f, 0.5f, 0.5f));
                    }
                }

                if (target.line2d != null) {

                    if (target.isSelected() && this.isSelected()) {
                        target.line2d.setSelected(true);
                    } else {
                        target.line2d.setSelected(false);
                    }
                }

            }
        }

        // Grips follow the requested selection and have their fade value reset to 1 on every call.
        for (BasicAttributeGrip grip : grips) {
            grip.setSelected(selected);
            grip.setFadeValue(1);
        }

    }

    public void draw2D(int modelIteration, Ice2DContainer mainContainer,
            SolutionSetting baseSolutionSetting) {
        // Picks the SVG from the parent light's brightness before the superclass draws with it.
        IceRenderLight.setupCorrectSVGBasedOnBrightness(getParentEntity(), this);
        super.draw2D(modelIteration, mainContainer, baseSolutionSetting);
        
    }

    public void draw3D(Group parent, int modelIteration) {

        // Read before super.draw3D, so grips and colour are redone based on the dirty state this
        // call began with.
        boolean needtoDraw = this.isDirty(modelIteration);

        super.draw3D(parent, modelIteration);

        // In demo mode with user lights switched off, every shape under the main transform group
        // is made unrenderable on each draw.
        if(IceApp.demosAndShows && IceApp.showUserLightsin3D == false)
        {
            Utility3D.forEachShape(this.getEntity3DMainTG(), new Utility3D.ShapeCallback(){
               
                public void function(Shape3D shape)
                {
                    shape.setRenderable(false);
                }
                
            });
        }
                
        if (needtoDraw) {

            // Tints the 3D model from the parent light's brightness, and only on dirty passes.
            IceRenderLight.setupCorrectASEColorBasedOnBrightness(getParentEntity(), this.model3D);

            // Draw grips...
            for (BasicAttributeGrip grip : grips) {
                grip.draw3D(parent, modelIteration);
            }
        }
        
    }

    /**
     * Grips hold their own 3D nodes and must be destroyed with the entity.
     */
    public void destroy3D() {
        super.destroy3D();
        for (BasicAttributeGrip grip : grips) {
            grip.destroy3D();
        }
    }
    
    public String getDefaultLayerName() {
        return "ICE Render";
    }
    
    /**
     * New base = base + grip location; the height grip also subtracts the "x:y:z" value. For
     * example, base (10,5,30) plus (0,0,12) minus "0:0:8" gives (10,5,34). A non-number or fewer
     * than three parts throws, and the method otherwise always returns true.
     */
    public boolean gripChanged(BasicAttributeGrip grip, String newValue,
            String oldValue) {
        boolean result = true;
        boolean isExactValue = false;
        
        // xy set up
        Point3f newBasePoint = this.getBasePoint3f();
        Point3f gripLoc = grip.getLocation();
        newBasePoint.add(gripLoc);
        
        if (grip == this.heightGrip) {
            // New value is "x:y:z"
            String[] splitxpolproj = newValue.split(":");
            float daz = Float.parseFloat(splitxpolproj[0]);
            float del = Float.parseFloat(splitxpolproj[1]);
            float dpr = Float.parseFloat(splitxpolproj[2]);
            Point3f modelf = new Point3f(daz, del, dpr);
            newBasePoint.sub(modelf);
        }
        this.setBasePoint(newBasePoint);
        updateBasePointDependencies();
        
        // Flags the change and marks the entity dirty so the next draw3D redraws the grips and
        // colour.
        this.wasModified = true;
        
        this.setDirty();
        return result;
    }
    
    /**
     * Destroys the old grips, then builds an xy grip at the local origin limited to x and y, and a
     * height grip 12 up limited to z. Neither grip is shown in 2D, both report to this entity, and
     * both start with its selection.
     */
    protected void calculateGrips() {

        for (BasicAttributeGrip grip : grips) {
            grip.destroy();
        }
        grips.clear();

        // XY grip

        xyGrip = new ParametricAttributeGrip(this);
        xyGrip.setFreeGrip(true);
        xyGrip.setChosenAttribute(new FreeGripPoint());
        Point3f gripLoc = new Point3f();
        gripLoc.set(new Point3f());
        xyGrip.setLocation(gripLoc);
        Point3f worldLocation = new Point3f();
        worldLocation.z = getBasePoint3f().z;
        xyGrip.setAnchorLocation(gripLoc);
        xyGrip.setExtendRules(new Point3f(0.1f, 0.1f, 0f));
        xyGrip.setShow2D(false);
        grips.add(xyGrip);

        xyGrip.addListener(this);

        // Height Grip

        heightGrip = new ParametricAttributeGrip(this);
        
        Point3f heightLoc = new Point3f(0.0f,
                0.0f, 12.0f);

        heightGrip.setChosenAttribute(new AbsoluteGripPoint(heightLoc));
        heightGrip.setGroup(1);

        heightGrip.setLocation(heightLoc);

        heightGrip.setAnchorLocation(heightLoc);
        heightGrip.setExtendRules(new Point3f(0, 0, 0.1f));
        heightGrip.setShow2D(false);
        grips.add(heightGrip);

        heightGrip.addListener(this);
        
        xyGrip.setSelected(this.isSelected());
        heightGrip.setSelected(this.isSelected());

        this.setDirty();

    }
    
    /**
     * Render lights are left out of the automatic floor bounds.
     */
    public boolean contributeToAutofloorBounds()
    {
        return false;
    }
}
