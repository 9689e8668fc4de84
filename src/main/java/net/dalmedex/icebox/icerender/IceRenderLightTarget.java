/*
 * Models the target end of a render light and owns the line drawn towards the origin in both 2D
 * and 3D. Each end runs from this entity's local origin to the origin's base point minus this base
 * point. The 2D line is rebuilt on every draw2D, but the 3D line only on dirty passes. Selection
 * reaches the parent light when selecting, or when deselecting only if the origin is also
 * unselected, so the light stays selected while either end is. Grips, height attribute sync and
 * xy-only translation follow the same scheme as the origin, and layer, transparency and destroy
 * calls are passed on to the lines.
 */
package net.dalmedex.icebox.icerender;

import java.awt.Color;
import java.util.LinkedList;

import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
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
import net.dalmedex.icecore.basemodule.util.entitypainting.IceLine;

import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class IceRenderLightTarget extends TransformableEntity implements GripListener {

    /**
     * While non-null, addToSolution on the main solution hands this entity to that light instead
     * of adding it.
     */
    private IceRenderLight tempParentLight;
    /**
     * Not moved in this class, so the geometric centre stays at the local base point.
     */
    protected Point3f geoCenter = new Point3f();

    /**
     * Created on the first dirty draw3D once an origin exists, then reused; later draws destroy it
     * and reset its ends.
     */
    protected IceLine line3d;
    /**
     * Created on the first draw2D once an origin exists; the origin's setSelected also toggles its
     * selection.
     */
    protected IceRender2DLineLight line2d;

    protected LinkedList<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
    protected ParametricAttributeGrip heightGrip = null;
    protected ParametricAttributeGrip xyGrip = null;

    /**
     * Unlike the origin, no dimensions are set here.
     */
    public IceRenderLightTarget(String id, TypeObject currentType,
            OptionObject currentOption) {
        super(id, currentType, currentOption);

    }

    public void setTempParent(IceRenderLight tempParent) {
        tempParentLight = tempParent;
    }

    /**
     * Only the superclass state is copied, so the lines, grips and temporary parent start empty on
     * the clone.
     */
    public IceRenderLightTarget buildClone(IceRenderLightTarget clone) {
        super.buildClone(clone);
        return clone;
    }

    public Object clone() {
        IceRenderLightTarget clone = new IceRenderLightTarget(this.getId(),
                this.currentType, this.currentOption);
        buildClone(clone);
        return clone;
    }

    /**
     * With the main solution and a temporary parent, the parent adopts this entity at index 0 and
     * skips the superclass add.
     */
    public void addToSolution(Solution solution) {
        boolean needToReturn = false;
        if (solution.isMainSolution()) {
            if (tempParentLight != null) {
                tempParentLight.addToTree(this, 0);
                if (isSelected())
                    tempParentLight.setSelected(true);
                needToReturn = true;
            }

        }
        if (!needToReturn) {
            super.addToSolution(solution);
        }

    }

    /**
     * geoCenter stays at zero, so the local centre is the base point.
     */
    public void calculateGeometricCenter() {
        setGeometricCenterPointLocal(geoCenter);
    }

    /**
     * Only x and y shift, and nothing moves when the flag is true; for example, (100,50,40) with
     * (5,5,9) becomes (105,55,40).
     */
    public void translateBasePoint(float xDelta, float yDelta, float zDelta,
            boolean calledPreviouslyForThisParentAlready) {

        if (calledPreviouslyForThisParentAlready == false) {
            // Only the xy position moves; height stays
            Point3f newBasePoint = this.getBasePoint3f();

            newBasePoint.x += xDelta;
            newBasePoint.y += yDelta;

            this.setBasePoint(newBasePoint.x, newBasePoint.y, newBasePoint.z);
            updateBasePointDependencies();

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
     * Keeps the current base point whatever the old lightweight type was.
     */
    protected Point3f calculateLocalOriginPointFromLWtype(
            LightWeightTypeObject oldLWtype, TypeableEntity newEntity) {
        return this.getBasePoint3f();
    }

    /**
     * Deselecting clears the parent only if the origin is also unselected; the parent must supply
     * an origin, because isSelected is called on it without a null check.
     */
    public void setSelected(boolean selected, Solution activeSolution) {

        IceRenderLight lightParent = null;
        if (this.getParentEntity() != null
                && this.getParentEntity() instanceof IceRenderLight) {
            lightParent = (IceRenderLight) this.getParentEntity();
            IceRenderLightOrigin origin = lightParent.getLightOrigin();
            if (selected) {
                lightParent.setSelected(selected, activeSolution);
            } else {
                if (selected == false && origin.isSelected() == false) {
                    lightParent.setSelected(selected, activeSolution);
                }

            }

        }

        // Must run before the colour checks, which read this.isSelected().
        super.setSelected(selected, activeSolution);

        if (lightParent != null) {
            IceRenderLightOrigin origin = lightParent.getLightOrigin();
            if (line3d != null) {
                if (origin.isSelected() && this.isSelected()) {
                    // Highlight only when both ends are selected.
                    line3d.setColor(new Color(1f, 0.5f, 0.5f));
                } else {
                    line3d.setColor(new Color(0.5f, 0.5f, 0.5f));
                }
            }

            if (line2d != null) {

                if (origin.isSelected() && this.isSelected()) {
                    line2d.setSelected(true);
                } else {
                    line2d.setSelected(false);
                }
            }
        }

        // Grips take the requested state and have their fade value reset to 1.
        for (BasicAttributeGrip grip : grips) {
            grip.setSelected(selected);
            grip.setFadeValue(1);
        }

    }

    public String getDefaultLayerName() {
        return "ICE Render";
    }

    /**
     * The line starts at (0,0,0) and ends at origin minus target; for example, target (100,50,0)
     * and origin (40,20,80) give an end of (-60,-30,80).
     */
    public void draw2D(int modelIteration, Ice2DContainer mainContainer,
            SolutionSetting baseSolutionSetting) {
        IceRenderLight.setupCorrectSVGBasedOnBrightness(getParentEntity(), this);
        super.draw2D(modelIteration, mainContainer, baseSolutionSetting);

        EntityObject lightParent = this.getParentEntity();
        if (lightParent != null && lightParent instanceof IceRenderLight) {
            IceRenderLightOrigin origin = ((IceRenderLight) lightParent)
                    .getLightOrigin();
            if (origin != null) {
                Point3f p1 = new Point3f();
                Point3f p2 = new Point3f();

                // Line from this target to the origin, in local coordinates
                p2.add(origin.getBasePoint3f());
                p2.sub(this.getBasePoint3f());

                if (line2d == null) {
                    line2d = new IceRender2DLineLight(
                            "ICE Render", this, p1, p2,
                            new Color(0.5f, 0.5f, 0.5f));
                } else {
                    // The old 2D asset is destroyed before the endpoints change, so the
                    // line2d.draw2D call below builds it again at the new ends.
                    line2d.destroy2D();
                    line2d.setOriginalP1(p1);
                    line2d.setOriginalP2(p2);
                }

                // Line selection is re-derived from both ends on every draw.
                if (this.isSelected() && origin.isSelected()) {
                    line2d.setSelected(true);
                } else {
                    line2d.setSelected(false);
                }

                line2d.draw2D(modelIteration, mainContainer, baseSolutionSetting);
            }
        }

        // Grips get a 2D pass every time, after the line.
        for (BasicAttributeGrip grip : grips) {
            grip.draw2D(modelIteration, mainContainer, baseSolutionSetting);
        }

    }

    /**
     * The line, tint, grips and transparency are updated only when the entity was dirty on entry,
     * since isDirty is read before super.draw3D.
     */
    public void draw3D(Group parent, int modelIteration) {

        boolean needtoDraw = this.isDirty(modelIteration);

        super.draw3D(parent, modelIteration);
        
        if (needtoDraw) {

            IceRenderLight.setupCorrectASEColorBasedOnBrightness(getParentEntity(), this.model3D);

            EntityObject lightParent = this.getParentEntity();
            if (lightParent != null && lightParent instanceof IceRenderLight) {
                IceRenderLightOrigin origin = ((IceRenderLight) lightParent)
                        .getLightOrigin();
                if (origin != null) {
                    Point3f p1 = new Point3f();
                    Point3f p2 = new Point3f();

                    p2.add(origin.getBasePoint3f());
                    p2.sub(this.getBasePoint3f());

                    if (line3d == null) {
                        line3d = new IceLine(this,
                                "ICE Render", p1, p2,
                                new Color(0.5f, 0.5f, 0.5f), "TargetLine");
                    } else {
                        // The old 3D node is removed first so that the draw3D below does not leave
                        // a second copy.
                        line3d.destroy3D();
                        line3d.setStart(p1);
                        line3d.setEnd(p2);
                    }

                    if (this.isSelected() && origin.isSelected()) {
                        line3d.setColor(new Color(1f, 0.5f, 0.5f));
                    } else {
                        line3d.setColor(new Color(0.5f, 0.5f, 0.5f));
                    }
                }
                // An existing line is still redrawn when the origin lookup returns null, keeping
                // its old ends.
                if (line3d != null) {
                    line3d.draw3D(parent, modelIteration);
                }
            }

            // Draw grips...
            for (BasicAttributeGrip grip : grips) {
                grip.draw3D(parent, modelIteration);
            }
            
            // Reapplies transparency after the model and line are redrawn.
            this.reload3DTransparencySettings();

        }
        
        // In demo mode with user lights hidden, this runs after drawing, so the shapes drawn on
        // this pass under the main transform group end up unrenderable.
        if(IceApp.demosAndShows && IceApp.showUserLightsin3D == false)
        {
            Utility3D.forEachShape(this.getEntity3DMainTG(), new Utility3D.ShapeCallback(){
                
               public void function(Shape3D shape)
               {
                   shape.setRenderable(false);
               }
               
            });
        }

    }

    /**
     * The 3D line is moved to the same layer as the entity.
     */
    public void set3DLayer(String layerName, int layerVal) {
        if (line3d != null) {
            line3d.set3DLayer(layerName, layerVal);
        }
        super.set3DLayer(layerName, layerVal);
    }

    /**
     * The 3D line gets the same transparency as the entity for that group.
     */
    public void set3DTransparency(String groupID, float value) {
        if (line3d != null) {
            line3d.set3DTransparency(groupID, value);
        }
        super.set3DTransparency(groupID, value);
    }

    /**
     * Tears down the line and the grips along with the entity's own 3D nodes.
     */
    public void destroy3D() {
        super.destroy3D();
        if (line3d != null) {
            line3d.destroy3D();
        }

        for (BasicAttributeGrip grip : grips) {
            grip.destroy3D();
        }

    }

    /**
     * Grips remove only their 2D assets here; the grip objects stay in the list.
     */
    public void destroy2D() {
        super.destroy2D();
        if (line2d != null) {
            line2d.destroy2D();
        }

        for (BasicAttributeGrip grip : grips) {
            grip.destroy2DAsset();
        }
    }
    
    /**
     * Same rule as the origin: base plus grip location, and the height grip also subtracts
     * "x:y:z", so base (0,0,20) with location (0,0,12) and "0:0:2" becomes (0,0,30). Always
     * returns true.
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
        
        this.wasModified = true;
        
        this.setDirty();
        return result;
    }

    /**
     * Requires a FloatAttribute named "IceRenderLightTargetHeight"; it is kept equal to the base
     * point's z after every move.
     */
    public void updateBasePointDependencies() {
        Point3f newBasePoint = this.getBasePoint3f();
        ((FloatAttribute) getAttributeObject("IceRenderLightTargetHeight"))
                .setCurrentValue(newBasePoint.z);
    }

    /**
     * Same layout as the origin: a free xy grip at the local origin limited to x and y, and a
     * height grip 12 up in group 1 limited to z, both hidden in 2D and listened to by this entity.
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
     * The target is left out of the automatic floor bounds as well.
     */
    public boolean contributeToAutofloorBounds()
    {
        return false;
    }
}
