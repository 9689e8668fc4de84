package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceDraw3DProvisoryAspect;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;

import java.awt.Color;
import java.io.IOException;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.TransparencyPolygon;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.undo.iceobjects.Vector3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

public class TransformableEntity extends TypeableEntity implements MaterialApplicable, TransformableInterface, LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser

{

    private static Logger logger = Logger.getLogger(TransformableEntity.class);

    private Matrix4f entityWorldSpaceMatrix = new Matrix4f();               // contains the Matrix4f that places this entity in world space.
    protected Matrix4f entityParentSpaceMatrix = new Matrix4f();            // contains the Matrix4f to make this entity's parent space.

    protected Vector3fWithUndo rotationVector = new Vector3fWithUndo();     // holds the rotation applied to this entity in x, y, and z axes.

    protected SnapTransformData snapTrans;                                  // snap transform data. may be null;

    public Group model3D = null;                                            // the 3d scene graph, still need to transform it for location, etc.
    public IceBranchGroup iceBranch = null;                                 // the main BranchGroup that the 3D model resides in.

    public TransformGroup objTransGroup;                                    // the 3D models entity transform.
    public TransformGroup objScaleGroup;                                    // the 3D models scaling transform.

    @Deprecated
    public TransformGroup entityMainTG, entityDebugTG;                      // the first contains the entity matrix transformation, the second the debug transformation.
    @Deprecated
    public Transform3D entityMainT, entityDebugT;                           // the first contains the entity matrix transformation, the second the debug transformation.

    public Switch debugSwitch;                                              // Handles hiding/show debug info
    @Deprecated
    public Switch layer3DSwitch;                                            // Switches between different transparency layers
    @Deprecated
    public Switch genericLODSwitch;                                         // Switches between different levels of detail.

    public TransformGroup selectionClone = null;                            // use for drawing the selection in 3D.

    /**
     * Kept in local space; the shadow and clones read it from here.
     */
    protected BoundingCube boundingCube = new BoundingCube();               // this should be in local space only

    protected EntityPaintable debugAssetContext = null;

    /**
     * Starts true and is copied by buildClone.
     */
    private boolean userDraw3D = true;

    @Deprecated
    private TransformGroup extraSelectionEntitiesGroup = null;

    @Override
    public void changeRotation(float in_rotationDelta, Point3f in_axisWCS)
    {
        final float epsillon = 0.0001f;

        // Deltas under 0.0001 radians return early, so tiny changes never move the base point or
        // rebuild the rotation.
        if (epsillon > Math.abs(in_rotationDelta))
        {
            return;                                                         // do nothing
        }

        Vector3f rotations = getRotationVector3f();
        Matrix4f rotXMat = new Matrix4f();
        rotXMat.setIdentity();
        rotXMat.rotX(rotations.x);

        Matrix4f rotYMat = new Matrix4f();
        rotYMat.setIdentity();
        rotYMat.rotY(rotations.y);

        Matrix4f rotZMat = new Matrix4f();
        rotZMat.setIdentity();
        rotZMat.rotZ(rotations.z);

        // The order X, then Y, then Z matches calculateEntityParentSpaceMatrix, so the axes below
        // are those of the matrix the entity actually uses.
        rotXMat.mul(rotYMat);
        rotXMat.mul(rotZMat);

        Point3f u = new Point3f(1.0f, 0, 0);
        Point3f v = new Point3f(0, 1.0f, 0);
        Point3f w = new Point3f(0, 0, 1.0f);

        // create local points which are the current X, Y and Z axis prior to this specific rotation.
        rotXMat.transform(u);
        rotXMat.transform(v);
        rotXMat.transform(w);

        Vector3d un = new Vector3d(u.x, u.y, u.z);
        Vector3d vn = new Vector3d(v.x, v.y, v.z);
        Vector3d wn = new Vector3d(w.x, w.y, w.z);

        Vector3d xn = new Vector3d(1, 0, 0);
        Vector3d yn = new Vector3d(0, 1, 0);
        Vector3d zn = new Vector3d(0, 0, 1);

        // spin them.
        Vector3d rotationAxis =  new Vector3d(zn);
        Point3d newFrameBP = new Point3d(getBasePoint3f());

        // the base point rotates about the given WCS axis point.
        Point3d axisWCS = new Point3d(in_axisWCS);

        double angleCosine = Math.cos(in_rotationDelta);
        double angleSine = Math.sin(in_rotationDelta);
        newFrameBP = MathUtilities.rotatePoint(axisWCS, rotationAxis, angleCosine, angleSine, newFrameBP);
        setBasePoint(new Point3f(newFrameBP));

        // The current frame axes are spun by the delta, and the whole new orientation is read back
        // against the world axes. The result is an absolute rotation, not an increment.
        Vector3d[] vecReOriented = MathUtilities.rotateCoordinates(rotationAxis, in_rotationDelta, un, vn, wn);

        Vector3d resultRotDelta = MathUtilities.getRotationVector(xn, yn, zn, vecReOriented[0], vecReOriented[1], vecReOriented[2], epsillon);

        setRotationVector(new Vector3f(resultRotDelta));
        calculate();
    }

    /**
     * Rotates all transformable children about the z axis through a point in WCS.
     * The base points of the children rotate around that point too.
     *
     * @param in_rotationDeltaER the angle in radians to rotate.
     * @param in_axisWCS         the WCS point that this rotates about.
     */
    public void changeRotationOfChildren(float in_rotationDeltaER, Point3f in_axisWCS)
    {
        // Only direct transformable children are rotated here, each about the same WCS point.
        Iterator children = getChildren();
        while (children.hasNext())
        {
            EntityObject child = ((EntityObject) children.next());
            if (child instanceof TransformableEntity)
            {
                ((TransformableEntity)child).changeRotation(in_rotationDeltaER, in_axisWCS);
            }
        }
    }

    /**
     * calculateEntityParentSpaceMatrix() - Builds the parent space matrix of this entity from
     * its translation, rotation and scale, then recalculates the world space matrix.
     */
    public void calculateEntityParentSpaceMatrix()
    {
        Transform3D rotX = new Transform3D();        // rotation transform to be applied to the x axis, in radians
        Transform3D rotY = new Transform3D();        // rotation transform to be applied to the y axis, in radians
        Transform3D rotZ = new Transform3D();        // rotation transform to be applied to the z axis, in radians
        Transform3D scaleT = new Transform3D();      // Holds the scale.
        Transform3D translateT = new Transform3D();

        scaleT.setScale(getScaleVector3d());                    // set the scale of each node.
        rotX.rotX(rotationVector.getX());
        rotY.rotY(rotationVector.getY());
        rotZ.rotZ(rotationVector.getZ());

        translateT.setTranslation(getTranslationVector());

        // Rx * Ry * Rz applies the Z rotation to a point first and the X rotation last;
        // changeRotation relies on this same order.
        rotX.mul(rotY);
        rotX.mul(rotZ);

        // The result is T * R * S, so a local point is scaled first, then rotated, then
        // translated. With scale 2, no rotation and translation (10,0,0), local (1,0,0) becomes
        // (2,0,0) and then (12,0,0).
        translateT.mul(rotX);
        translateT.mul(scaleT);

        translateT.get(entityParentSpaceMatrix);

        calculateEntityWorldSpaceMatrix();
    }

    @Override
    public void calculateEntityWorldSpaceMatrix()
    {
        Matrix4f newEWSM = new Matrix4f();
        newEWSM.setIdentity();

        Matrix4f parentEWSM = getParentWorldSpaceMatrix();
        if (parentEWSM != null)
        {
            newEWSM.mul(parentEWSM);
            newEWSM.mul(entityParentSpaceMatrix);
        }
        else
        {
            newEWSM.mul(entityParentSpaceMatrix);
        }
        // The super call runs only when the matrix really changed. The comparison is exact,
        // element by element.
        if (!newEWSM.equals(getEntWorldSpaceMatrix()))
        {
            // The existing matrix object is updated in place, so holders of the reference see the
            // new value. It must not be null here.
            getEntWorldSpaceMatrix().set(newEWSM);
            super.calculateEntityWorldSpaceMatrix();
        }
    }

    // returns the world space matrix of the parent entity, or null if there is none.
    protected Matrix4f getParentWorldSpaceMatrix()
    {
        Matrix4f ret = null;
        // guard the access to the parent entity while it is read.
        SolveAspectUtilities.requestAncestorAccess(this);
        EntityObject parent = getParentEntity();
        SolveAspectUtilities.verifyNoAncestryAccess();
        if (parent != null && parent.getEntWorldSpaceMatrix() != null)
            ret = parent.getEntWorldSpaceMatrix();
        return ret;
    }

    @Override
    public TransformableEntity getSnapParent()
    {
        // An entity that has its own snap data is its own snap parent. Otherwise the nearest
        // transformable ancestor is asked, skipping non-transformable ones. The result is null if
        // there is none.
        if (snapTrans != null)
            return this;
        EntityObject parent = getParentEntity();
        while (parent != null && !(parent instanceof TransformableEntity))
        {
            parent = parent.getParentEntity();
        }
        return  parent == null ? null : ((TransformableEntity)parent).getSnapParent();
    }

    public SnapTransformData getSnapTrans()
    {
        return snapTrans;
    }

    public void setSnapTrans(final SnapTransformData in_snapTrans)
    {
        this.snapTrans = in_snapTrans;
    }

    public void clearSnapTrans()
    {
        this.snapTrans = null;
    }

    @Override
    public Matrix4f getEntWorldSpaceMatrix()
    {
        return entityWorldSpaceMatrix;
    }

    public void setEntWorldSpaceMatrix(Matrix4f in_entityWorldSpaceMatrix)
    {
        this.entityWorldSpaceMatrix = in_entityWorldSpaceMatrix;
    }

    public Matrix4f getEntParentSpaceMatrix()
    {
        return entityParentSpaceMatrix;
    }
    
    public Transform3D getOldEntityTransformWorld()
    {
        return null;
    }

    public TransformableEntity buildClone(TransformableEntity out_clone)
    {
        super.buildClone(out_clone);
        out_clone.setRotationVector(getRotationVector3f());
        out_clone.setScaleVector(getScaleVector3d());
        out_clone.changeRotation(getRotation());
        // The bounding cube is cloned so the copy does not share it with this entity.
        out_clone.boundingCube = (BoundingCube) boundingCube.clone();
        out_clone.setUserDraw3D(userDraw3D());

        return out_clone;
    }

    /**
     * Same as buildClone, except the user draw flag is not copied.
     */
    public TransformableEntity buildClone2(TransformableEntity out_clone)
    {
        super.buildClone2(out_clone);
        out_clone.setRotationVector(getRotationVector3f());
        out_clone.setScaleVector(getScaleVector3d());
        out_clone.changeRotation(getRotation());
        out_clone.boundingCube = (BoundingCube) boundingCube.clone();

        return out_clone;
    }

    @Override
    public Object clone()
    {
        return buildClone(new TransformableEntity(getId(), currentType, currentOption));
    }

    @Override
    public EntityObject frameClone(EntityObject in_parent)
    {
        return buildFrameClone(new TransformableEntity(getId(), getCurrentType(), getCurrentOption()), in_parent);
    }

    public EntityObject buildFrameClone(TransformableEntity frameClone, EntityObject in_parent)
    {
        super.buildFrameClone(frameClone, in_parent);

        frameClone.setRotationVector(getRotationVector3f());
        frameClone.setScaleVector(getScaleVector3d());
        frameClone.changeRotation(getRotation());
        frameClone.boundingCube = (BoundingCube) boundingCube.clone();
        return frameClone;
    }

    public Point3f getCadInsertPoint()
    {
        Point3f nP = getNamedPointLocal("CADIP");
        if (nP == null)
        {
            // Without a "CADIP" point, the local origin is used.
            nP = new Point3f(0, 0, 0);
        }
        return nP;
    }

    public Point3f getSVGInsertPointWorld()
    {
        Point3f wPoint = getNamedPointWorld("SVGIP");
        if (wPoint == null)
        {
            // Without an "SVGIP" point, the world geometric center is used.
            wPoint = getGeometricCenterPointWorld();
        }
        return wPoint;
    }

    public Point3f getCADInsertPointWorld()
    {
        Point3f wPoint = getNamedPointWorld("CADIP");
        if (wPoint == null)
        {
            // Without a "CADIP" point, the world base point is used.
            wPoint = getBasePointWorldSpace();
        }
        return wPoint;
    }

    public boolean shouldOptimize3DNodes()
    {
        return true;
    }


    @Override
    public void draw3DForProxyEntity(Group relativeEntityRoot, int in_aspect)
    {
        if (isDirty(in_aspect) && draw3D())
        {
            setNotDirty(in_aspect);
            // translate, scale, rotate etc.
            TransformGroup mdlTrs = new TransformGroup();
            Transform3D mdlT3D = new Transform3D();

            Matrix4f viewMtx = Xith3DViewTransform.getViewMatrix();

            Matrix4f modelMtx = new Matrix4f();
            modelMtx.setIdentity();
            modelMtx.mul(viewMtx);
            modelMtx.mul(getEntWorldSpaceMatrix());
            Matrix4f floatMatrix = new Matrix4f(modelMtx);
            Transform3D theXith3DViewTransform = new Transform3D();
            theXith3DViewTransform.set(floatMatrix);

            // The ASE matrix is applied after view * world, so the model is placed as view * world
            // * ASE.
            modelMtx.mul(getEntityASETransformMatrix());
            mdlT3D.set(modelMtx);
            mdlTrs.setTransform(mdlT3D);

            IceBranchGroup iceBranch1 = new IceBranchGroup(this);
            Group model = get3DModel();
            if (model == null)
            {
                logger.error("Error: Reference Copy model is null.");
                model = new Group();
            }
            // The LOD switch is built only when the model has a shape or the option has more than
            // two auto LODs. Otherwise materials are applied but nothing is added to
            // relativeEntityRoot.
            if (Utility3D.hasShape3D(model) || currentOption.getAutoLods().length > 2)
            {
                // the LOD switch is only built when there is a shape or an LOD
                Switch genericLODSwitch = new Switch();
                genericLODSwitch.setName("GLODS");
                if (this.use3DLOD() == true)
                {
                    applyMaterialsTo3DModel(model);
                    // With data LODs the base model is left out of the switch, so the switch holds
                    // only the auto LODs.
                    if (currentOption.hasDataLODS() == false)
                    {
                        genericLODSwitch.addChild(model);
                    }
                    Group[] models = currentOption.getAutoLods();
                    for (int i = 0; i < models.length; i++)
                    {
                        Group nTG = new Group();
                        // Each auto LOD gets its own shared clone, so materials applied below do
                        // not touch the option's stored groups.
                        Utility3D.shareCloneStructure(nTG, models[i], false);

                        Utility3D.traverseCloneApps(nTG);

                        applyMaterialsTo3DModel(nTG);
                        genericLODSwitch.addChild(nTG);
                    }
                    // select the last level of detail
                    genericLODSwitch.setWhichChild(models.length - 1);
                }
                else
                {
                    applyMaterialsTo3DModel(model);
                    genericLODSwitch.addChild(model);
                    genericLODSwitch.setWhichChild(0); // first one
                }
                mdlTrs.addChild(genericLODSwitch);

                // Child 0 is an empty group, so selecting 0 hides the model without detaching it.
                // It starts at 1, showing the model.
                Switch switcher = new Switch();
                Group nullGroup = new Group();
                switcher.addChild(nullGroup);
                switcher.addChild(mdlTrs);
                switcher.setWhichChild(1);
                iceBranch1.addChild(switcher);

                // Overriding shouldOptimize3DNodes to return false marks the whole branch as not
                // optimized.
                if (shouldOptimize3DNodes() == false)
                {
                    Utility3D.setNodesNotOptimized(iceBranch1);
                }

                relativeEntityRoot.addChild(iceBranch1);
            }
            else
            {
                applyMaterialsTo3DModel(model);
            }
        }
        // draw the children of this parent entity.
        drawChildren3DForProxyEntity(relativeEntityRoot, in_aspect);
    }

    /**
     * Sets the matrix passed in to the view matrix multiplied by this entity's world space matrix
     * and stores a copy of it in entityDebugT.
     *
     * @param out_boundingCubeMatrix out the bounding cube matrix4f.
     */
    public final void calcEntityBoundingCubeMatrix(Matrix4f out_boundingCubeMatrix)
    {
        Matrix4f viewMtx = Xith3DViewTransform.getViewMatrix();

        // Whatever out_boundingCubeMatrix held before is overwritten with view * world.
        out_boundingCubeMatrix.setIdentity();
        out_boundingCubeMatrix.mul(viewMtx);
        out_boundingCubeMatrix.mul(getEntWorldSpaceMatrix());

        // A new Transform3D is made each call and holds a copy, so later changes to
        // out_boundingCubeMatrix do not reach it.
        entityDebugT = new Transform3D();
        Matrix4f floatMatrix = new Matrix4f(out_boundingCubeMatrix);

        entityDebugT.set(floatMatrix);
    }

    @Override
    public void draw3D(Group relativeEntityRoot, int in_aspect)
    {
        // A non-visible entity returns before drawChildren3D, so its children are not drawn
        // through this call either.
        if (isNonVisible() == true)
        {
            return;
        }
        if (isDirty(in_aspect))
        {
            // The dirty flag is cleared before the old nodes are destroyed, so the aspect is not
            // redrawn again even when draw3D() is false.
            setNotDirty(in_aspect);
            destroy3D(); // destroy all 3d models
            if (draw3D())
            {
                getAspect(IceDraw3DProvisoryAspect.class).draw(in_aspect, relativeEntityRoot);
                syncSelections();
                if (iceBranch != null)
                {
                    String color = getAttributeValueAsString("EventColor");
                    if (color != null)
                    {
                        applyColor(iceBranch, color);
                    }
                }

                // reload / look for the transparency layer setup in the 3D scene
                reload3DTransparencySettings();

                if (model3D != null && entityMainTG != null)
                {
                    // An auto shadow is added only when the model has a shape and none whose name
                    // contains "Shadow". This lets a model carry its own shadow.
                    if (Utility3D.hasShape3D(model3D))
                    {
                        Shape3D shadow = Utility3D.findShapeBySubstring(model3D, "Shadow");
                        if (shadow == null)
                        {
                            // call to add shadow
                            if (isAuto3DShadow())
                            {
                                addAutoShadow3D(entityMainTG);
                            }
                        }
                    }
                }
                if (debugAssetContext != null)
                {
                    debugAssetContext.draw3D(relativeEntityRoot, in_aspect);
                }
                drawSelectionSpecificItems();
            }
        }
        // draw my children.
        drawChildren3D(relativeEntityRoot, in_aspect);
    }

    public void addToSceneGraphIfValid(Group root, GroupNode gNode)
    {

        // A node without any shape is not added, and all 3D references are dropped instead.
        if (Utility3D.hasShape3D(gNode))
        {
            addToSceneGraphRoot(root, gNode);
        }
        else
        {
            clear3DNodes();
        }
    }

    public void addToSceneGraphRoot(Group root, GroupNode gNode)
    {
        root.addChild(gNode);
    }

    /**
     * This only drops references; nothing is detached from a parent group here.
     */
    public void clear3DNodes()
    {
        model3D = null;
        iceBranch = null;
        objTransGroup = null;
        objScaleGroup = null;
        entityMainTG = null;
        entityMainT = null;
        entityDebugTG = null;
        entityDebugT = null;
        debugSwitch = null;
        layer3DSwitch = null;
        genericLODSwitch = null;
        selectionClone = null;
        extraSelectionEntitiesGroup = null;
    }

    /**
     * Whether extra selection entities may be added; false by default, subclasses can override this.
     * @return true if we have the additional selection entities added.
     */
    protected boolean allowAddtionalSelectionEntities()
    {
        return false;
    }

    // removes the previous extra selection group and, when selected and allowed, builds a new one.
    private void addAdditionalSelectionEntities(boolean in_selected)
    {
        // Any previous extra group is always removed first, so repeated draws never stack groups.
        if (extraSelectionEntitiesGroup != null)
        {
            extraSelectionEntitiesGroup.removeFromParentGroup();
            extraSelectionEntitiesGroup = null;
        }
        // The group is built only for a selected entity when the subclass allows it and the
        // configuration check passes.
        if (in_selected && allowAddtionalSelectionEntities()
                && IceBoxConfiguration.isCatalogAuthorsEnabledAndAuthorsRightNotRevoked())
        {
            extraSelectionEntitiesGroup = new TransformGroup();
            Matrix4f drawOriginMatrix = new Matrix4f(Xith3DViewTransform.getViewMatrix());
            drawOriginMatrix.mul(getEntWorldSpaceMatrix());
            Transform3D drawOriginT = new Transform3D(drawOriginMatrix);
            extraSelectionEntitiesGroup.setTransform(drawOriginT);
            addSelectionEntitiesToGroup(extraSelectionEntitiesGroup, drawOriginMatrix);
            // Without a branch the group is still built and filled but is not attached anywhere.
            if (iceBranch != null)
            {
                iceBranch.addChild(extraSelectionEntitiesGroup);
            }
            updateAdditionalSelectionItems();
        }
    }

    // shows the extra selection shapes only while this entity is selected.
    private void updateAdditionalSelectionItems()
    {
        if (extraSelectionEntitiesGroup != null)
        {
            Utility3D.forEachShape(extraSelectionEntitiesGroup, new Utility3D.ShapeCallback()
            {
                @Override
                public void function(Shape3D shape)
                {
                    // Visibility follows isSelected() at the moment this runs.
                    shape.setVisible(TransformableEntity.this.isSelected());
                }
            });
        }
    }

    /**
     * Allows extra selection 3D entities to be placed into this entity.
     * @param out_group the group to add the extra selection 3D entities to.
     * @param in_drawOriginMatrix the view matrix multiplied by this entity's world space matrix.
     */
    protected void addSelectionEntitiesToGroup(Group out_group, Matrix4f in_drawOriginMatrix)
    {

    }

    protected void drawSelectionSpecificItems()
    {
        // allow the additional selected entities to be drawn.
        addAdditionalSelectionEntities(isSelected());
    }

    /**
     * A method for overloading viewer rotation or scaling.
     *
     * @return the matrix for the user transform.
     */
    public Matrix4f getUser3DTransform()
    {
        return null;
    }

    /**
     * Gets the default distance from this entities position to the ground the item sits on,
     * usually defaulting to zero distance.
     */
    public float getDistanceFromGround()
    {
        return 0f;
    }

    public void applyColor(Node b, String rgbString)
    {
        // the string holds the red, green and blue values separated by commas.
        String[] parts = rgbString.split(",");
        int nRed = Integer.parseInt(parts[0]);
        int nGreen = Integer.parseInt(parts[1]);
        int nBlue = Integer.parseInt(parts[2]);
        Colorf ic = new Colorf(new Color(nRed, nGreen, nBlue));
        Utility3D.traverseSetColor(b, ic);
    }

    protected void reload3DTransparencySettings()
    {
        // handles the layer transparency and visiblity for this entity.
        String layerName = getLayerNameFor3DTransparency();

        // Unlike getLayerTransparency, this assumes getSolution() is not null.
        Viewer3D viewer = getSolution().getViewer3D();
        if (viewer != null)
        {
            if (!viewer.isLayerVisible3D(layerName))
            {
                // if the layer visiblity is off, then obviously turn off the 3D models too.
                set3DLayer(layerName, 0);
            }
            else
            {
                float layerAlpha = viewer.getLayerTransparency(layerName);
                // Alpha at or below 0.01 leaves the current transparency untouched.
                if (layerAlpha > 0.01f)
                {
                    set3DTransparency(layerName, layerAlpha);
                }
            }
        }
    }

    public String getLayerNameFor3DTransparency()
    {
        return getLayerName();
    }

    public float getLayerTransparency()
    {
        String entityLayer = getLayerName();
        return getLayerTransparency(entityLayer);
    }

    protected float getLayerTransparency(String entityLayer)
    {
        // The result is 0 when there is no solution, no 2D root or no node for the layer.
        float result = 0.0f;

        Solution solution = getSolution();
        if (solution != null)
        {
            Ice2DRootNode parentNode = solution.get2DNode();

            if (parentNode != null)
            {
                Ice2DLayerNode viewerNode = parentNode.getLayerNode(entityLayer);

                if (viewerNode != null)
                {
                    result = viewerNode.getTransparency3D();
                }
            }
        }
        return result;
    }

    /**
     * Copies the ASE transform matrix of this entity into the matrix passed in.
     *
     * @param out_Transform3D the matrix of this entity in the ASE space.
     */
    public void getASEAndBeyondMatrix(Matrix4f out_Transform3D)
    {
        out_Transform3D.set(getEntityASETransformMatrix());
    }

    protected void addAutoShadow3D(TransformGroup transShape)
    {
        if (model3D != null)
        {
            BoundingCube bounds = getBoundingCube();

            Point3f boundsLower = MathLibraryConversions.toJavaPoint3f(bounds.getLower());
            Point3f boundsUpper = MathLibraryConversions.toJavaPoint3f(bounds.getUpper());
            org.openmali.vecmath2.Point3f centerOpenMaliPoint3f = new org.openmali.vecmath2.Point3f();
            bounds.getCenter(centerOpenMaliPoint3f);
            Point3f boundsCenter = MathLibraryConversions.toJavaPoint3f(centerOpenMaliPoint3f);

            float centerX = boundsCenter.x;
            float centerY = boundsCenter.y;
            float sideA = boundsUpper.x - boundsLower.x;
            float sideB = boundsUpper.y - boundsLower.y;

            // The shadow is the footprint shrunk by a factor of 1.1. A 44 by 22 footprint gives
            // half sides of 20 and 10.
            float halfA = sideA / 2f / 1.1f;
            float halfB = sideB / 2f / 1.1f;

            float minSide = 1.0f;
            // Footprints with either half side at or under 1 get no shadow.
            if (halfA > minSide && halfB > minSide)
            {
                float z = 0.1f;

                // offset the shadow height by the z translation of the entity
                Matrix4f localToWorld = getEntParentSpaceMatrix();
                Vector3f origin = new Vector3f();
                // m23 is the entity's z translation in parent space. Subtracting it keeps the
                // shadow near z 0.1 of the parent instead of at the entity's height: an entity
                // raised by 30 gets corners at z -29.9.
                origin.z = localToWorld.m23;

                Point3f upperLeft = new Point3f(centerX - halfA, centerY - halfB, z - origin.z);
                Point3f upperRight = new Point3f(centerX + halfA, centerY - halfB, z - origin.z);
                Point3f lowerRight = new Point3f(centerX + halfA, centerY + halfB, z - origin.z);
                Point3f lowerLeft = new Point3f(centerX - halfA, centerY + halfB, z - origin.z);

                // transform the corners into the local space of the model
                Matrix4f worldToLocal = new Matrix4f();
                getASEAndBeyondMatrix(worldToLocal);
                // Corners are mapped through the inverse of the ASE matrix, undoing that transform
                // for the shape's own coordinates.
                worldToLocal.invert();

                worldToLocal.transform(upperLeft);
                worldToLocal.transform(upperRight);
                worldToLocal.transform(lowerRight);
                worldToLocal.transform(lowerLeft);

                try
                {
                    float shadowAlpha = 0.5f;
                    Shape3D shadow = new TransparencyPolygon(lowerLeft,
                            lowerRight, upperRight, upperLeft,
                            ImagePool.getImagePool().getTexture(Path.THREE_D_IMAGES, "KaiShadow4.tga", true), shadowAlpha);

                    // The bounds use the same corner order as the polygon.
                    Point3f[] plane = null;
                    plane = new Point3f[4];
                    plane[0] = lowerLeft;
                    plane[1] = lowerRight;
                    plane[2] = upperRight;
                    plane[3] = upperLeft;

                    shadow.setBounds(Utility3D.createBoundingBox(plane));
                    shadow.setName("Shadow");
                    transShape.addChild(shadow);

                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
