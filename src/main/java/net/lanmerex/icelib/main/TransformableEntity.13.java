package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DHighlighterNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.iceoutput.core.PlotPaintable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadTextAlignment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadXRefBlock;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import org.xith3d.scenegraph.Shape3D;

public class TransformableEntity extends TypeableEntity
        implements MaterialApplicable, TransformableInterface, LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser {

    protected Ice2DGVTPlanNode gvtPlanNode;
    private Ice2DNode lw2dNode;

    // for selection highlighting
    protected Ice2DHighlighterNode selectionHighlighter;
    protected Shape primaryHighlighter;

    public void prePointToPointSnap(SimpleSnapTargetPoint ssp) {
    }

    // Generic connections
    protected Point3f blockInsertionPoint = new Point3f();
    protected Point3f blockScale = new Point3f(1.0f, 1.0f, 1.0f);
    protected Point3f blockRotation = new Point3f();

    // CAD
    private IceCadBlockRefNode iceCadBlockRefNode = null;
    private IceCadBlockRefNode iceCadWarningBlockRefNode = null;
    private IceCadMTextNode iceCadWarningTextNode = null;

    protected BoundingCube boundingCube = new BoundingCube();
    private Collection<TransformableDelegate> transformableDelegates;

    // TODO: Remove
    @Deprecated
    protected void drawHighlighter(Ice2DContainer parent) {

        // By default only ElevationPaintable entities draw a highlighter.
        if (shouldDrawHighlighter() == false) {
            return;
        }

        // The highlighter node is created once with its strokes; later calls only refresh its
        // shape and matrix.
        if (selectionHighlighter == null) {
            selectionHighlighter = new Ice2DHighlighterNode(getLayerName(), this, getEntWorldSpaceMatrix(), primaryHighlighter, shouldDrawHighlighterShade());
            selectionHighlighter.setStroke(3.0f);
            selectionHighlighter.setSelectedStroke(3.0f);
        } else {
            selectionHighlighter.setShape(primaryHighlighter);
            selectionHighlighter.setMatrix(getEntWorldSpaceMatrix());
        }

        // Added to the parent only while detached, so repeated calls never add it twice.
        if (selectionHighlighter.getParent() == null) {
            parent.add(selectionHighlighter);
        }
    }

    public Shape getPrimaryHighlighter() {
        return primaryHighlighter;
    }

    public final boolean shouldDrawHighlighterShade() {
        return true;
    }

    public boolean shouldDrawHighlighter() {
        return (this instanceof ElevationPaintable);
    }

    protected void calculateSelectionHighlighterShape() {
        // When the named point is absent, the fallback is the middle of the X and Z extents at Y
        // 0; only its Y is used below.
        Point3f point = getNamedPointLocal("geometricCenterPoint");
        if (point == null) {
            point = new Point3f(getXDimension() / 2.0f, 0f, getZDimension() / 2.0f);
        }

        // The ellipse reaches 2.5 past each X side: with X dimension 100, thickness 10 and center
        // Y 0 it spans x from -2.5 to 102.5 and y from -10 to 5.
        primaryHighlighter = new Ellipse2D.Float(
                -2.5f,
                -1f * getThickness() + point.y,
                getXDimension() + 5,
                getThickness() + 5);
    }

    // If the object's geometric center needs to be shifted on elevations, override this method
    public float getGeometricCenterXOffsetForElevation(int direction) {
        return 0;
    }

    public boolean shouldUseCustomGeometricCenterPointForElevation() {
        return false;
    }

    @Override
    public void drawIceCadDotNet(int changed, IceCadNodeContainer container, IceCadIceApp app) {
        // Allow Delegates to Paint

        drawIceCadDelegates(changed, container, app);


        // The dirty flag is cleared before redrawing, so this entity's CAD nodes are rebuilt at
        // most once per change.
        if (isDirty(changed)) {
            setNotDirty(changed);

            if (isCadPaintable() && drawCAD() && shouldDrawCadPlan()) {

                // Move
                updateIceCadBlockRefNode(container, app);
                drawIceCadWarningDotNet(container);

                if (shouldDrawIceCadDimensionsDotNet()) {
                    drawIceCadDimensionDotNet(container, container.getLayer("ICE Dimensions"));
                }
            } else {
                // Only the block reference is erased; the field keeps the node, so a later draw
                // goes through the setter branch of updateIceCadBlockRefNode.
                if (iceCadBlockRefNode != null) {
                    iceCadBlockRefNode.erase();
                }
            }
        }
        // Children are painted whenever the plan is drawn, whether or not this entity itself was
        // dirty.
        if (shouldDrawCadPlan()) {
            // Children Paint
            drawChildrenIceCadDotNet(changed, container, app);
        }
    }

    protected boolean shouldDrawIceCadDimensionsDotNet() {
        return true;
    }

    protected void drawIceCadDelegates(int changed, IceCadNodeContainer container, IceCadIceApp app) {
        if (transformableDelegates != null) {
            for (TransformableDelegate transformableDelegate : transformableDelegates) {
                transformableDelegate.drawIceCadDotNet(changed, container, app);
            }
        }
    }

    protected final void updateIceCadBlockRefNode(IceCadNodeContainer container, IceCadIceApp app) {
        IceCadBlock block = getIceCadBlock(get2DCadBlockPathAndFile(), container);
        Point3f position = getIceCadPosition();
        float rotation = getIceCadRotation();
        Point3f scale = getIceCadScale();

        // Listeners are attached only when the node is first created; later calls just move,
        // rotate, rescale and re-block the existing node.
        if (iceCadBlockRefNode == null) {
            IceCadLayer layer = getCadLayer(container, true);
            iceCadBlockRefNode = new IceCadBlockRefNode(container, layer, block, position, rotation, scale.x, scale.y, scale.z);

            iceCadBlockRefNode.setCadListener(new BlockRefCadListener(app.getCommandWrapperContainer(), this, iceCadBlockRefNode));
            iceCadBlockRefNode.setSelectListener(new CadSelectionListener(app.getSelectionContainer(), this, iceCadBlockRefNode));
            iceCadBlockRefNode.setCopyListener(new CopyListener(iceCadBlockRefNode, this, app));
        } else {
            iceCadBlockRefNode.setBlock(block);
            iceCadBlockRefNode.setPosition(position);
            iceCadBlockRefNode.setRotation(rotation);
            iceCadBlockRefNode.setScaleX(scale.x);
            iceCadBlockRefNode.setScaleY(scale.y);
            iceCadBlockRefNode.setScaleZ(scale.z);
        }
    }

    public Point3f getIceCadPosition() {
        // The insertion point is stored locally and converted to world space for CAD placement.
        return convertPointToWorldSpace(blockInsertionPoint);
    }

    protected float getIceCadRotation() {
        // The CAD rotation is the entity's world CAD rotation plus the Y component of
        // blockRotation.
        return getCadWorldRotation() + blockRotation.y;
    }

    protected Point3f getIceCadScale() {
        // Returns a copy, so callers cannot change blockScale through it.
        return new Point3f(blockScale.x, blockScale.y, blockScale.z);
    }

    protected IceCadBlock getIceCadBlock(String path, IceCadNodeContainer container) {
        IceCadBlock block = container.getBlock(path);
        // A block missing from the container is created as an external reference to the same path.
        if (block == null) {
            block = new IceCadXRefBlock(container, path);
        }

        return block;
    }

    protected void drawIceCadWarningDotNet(IceCadNodeContainer container) {
        if (hasVisibleWarning() && shouldDrawPlanWarning()) {
            final String warningName = getAlertDWGBlock();
            String cadWarningPath = IceFileUtilities.getCurrentPath() + getAlertDWGPath() + warningName;

            Point3f warningPoint = new Point3f();
            // The warning point starts at the local origin, goes through the warning plan matrix
            // first and then to world space; swapping the order places it differently.
            getEntityWarningPlanTransformMatrix().transform(warningPoint);
            getEntWorldSpaceMatrix().transform(warningPoint);

            IceCadBlock warningBlock = container.getBlock(cadWarningPath);
            if (warningBlock == null) {
                warningBlock = new IceCadXRefBlock(container, cadWarningPath);
            }

            if (iceCadWarningBlockRefNode == null) {
                iceCadWarningBlockRefNode = new IceCadBlockRefNode(container, container.getLayer("ICE Notifications"), warningBlock, warningPoint, 0, .035f, .035f, .035f);
                iceCadWarningBlockRefNode.setSelectListener(new CadSelectionListener(IceCadIceApp.getInstance().getSelectionContainer(), this, iceCadWarningBlockRefNode));
                drawIcecadWarningTextDotNet(container, getWarning().getWarningIDs().toString(), warningPoint);
            } else {

                iceCadWarningBlockRefNode.setBlock(warningBlock);
                drawIcecadWarningTextDotNet(container, getWarning().getWarningIDs().toString(), warningPoint);

                iceCadWarningBlockRefNode.setPosition(warningPoint);
            }
        } else if (iceCadWarningBlockRefNode != null) {
            iceCadWarningBlockRefNode.erase();
            iceCadWarningBlockRefNode = null;
            // The text method repeats the visibility test, which fails here, so the null point is
            // never read and the text node is erased.
            drawIcecadWarningTextDotNet(container, getWarning().getWarningIDs().toString(), null);
        }
    }

    private void drawIcecadWarningTextDotNet(IceCadNodeContainer container, String warningID, Point3f warningPoint) {

        // The text node follows the same visibility rule as the warning block, so both appear and
        // disappear together.
        if (hasVisibleWarning() && shouldDrawPlanWarning()) {
            // The text sits at a fixed offset from the warning point: a warning at (10, 20, 0)
            // puts its text at (10, 13, 0).
            Point3f warningAnnotationPosition = new Point3f(0, -7, 0);

            warningAnnotationPosition.add(warningPoint);
            if (iceCadWarningTextNode == null) {
                iceCadWarningTextNode = new IceCadMTextNode(container, container.getLayer("ICE Notifications"), warningID, 3f, getRotationWorldSpace(), warningAnnotationPosition, getXDimension(), CadTextAlignment.MIDDLE_CENTER);
                iceCadWarningTextNode.setSelectListener(new CadSelectionListener(IceCadIceApp.getInstance().getSelectionContainer(), this, iceCadWarningTextNode));
            } else {
                iceCadWarningTextNode.setText(warningID);
                iceCadWarningTextNode.setPosition(warningAnnotationPosition);
                iceCadWarningTextNode.setRotation(getRotationWorldSpace());
            }
        } else if (iceCadWarningTextNode != null) {
            iceCadWarningTextNode.erase();
            iceCadWarningTextNode = null;
        }
    }

    /**
     * Draws the entity's dimension into the given layer.
     *
     * @param container (The Ice Cad Node Container)
     */
    protected void drawIceCadDimensionDotNet(IceCadNodeContainer container, IceCadLayer dimensionLayer) {
        // Draws nothing when the entity has no dimension.
        if (getIceDimension() != null) {
            getIceDimension().drawIceCadDotNet(container, dimensionLayer, getEntWorldSpaceMatrix(), false);
        }
    }

    //Elevations
    @Override
    public void drawIceCadElevationDotNet(ElevationEntity container, IceCadIceApp icecad,
                                          IceCadNodeContainer cont, IceCadBlock elevation, int direction) {

        if (!shouldDrawCadElevation(container)) {
            return;
        }
        Point3f cadOffset = getElevationTagOffset();
        Vector cadElevationScript = getCadElevationScript(container);
        // Each script entry must be a String; it is parsed into a CAD entity for this elevation.
        if (cadElevationScript != null && cadElevationScript.size() > 0) {
            Iterator i = cadElevationScript.iterator();
            while (i.hasNext()) {
                String cadScript = (String) i.next();

                IceCadEntity e = CADUtilities.parseNode(cadScript, container, this, cont);

                //Add this tag to the moveable list
                if (cadOffset != null && e instanceof IceCadMTextNode) {
                    container.addMoveableTag((IceCadMTextNode) e, this, cadOffset, icecad, cont);
                } else {
                    e.setSymbolTableRecord(elevation);
                }
            }
        }


        // Hook for subclasses to add extra elevation nodes; the default returns null and adds
        // nothing.
        List<IceCadEntity> cadElevationNodes = getCadElevationNodes(container, cont, cadOffset, elevation);
        if (cadElevationNodes != null) {
            for (IceCadEntity entity : cadElevationNodes) {
                container.addCadNode(entity);
            }
        }

        drawChildrenIceCadElevationDotNet(container, icecad, cont, elevation, direction);
    }

    protected List<IceCadEntity> getCadElevationNodes(ElevationEntity parent, IceCadNodeContainer container, Point3f elevationOffset, IceCadBlock elevationBlock) {
        return null;
    }

    protected boolean shouldDrawCadElevation(ElevationEntity container) {
        return true;
    }

    public void setAssetFlip(Vector3f assetFlip) {
    }

    @Override
    public Point3f getInsertionPoint() {
        // Returns the live field; changing the point moves the CAD block on its next update.
        return blockInsertionPoint;
    }

    @Override
    public Point3f getBlockRotation() {
        return blockRotation;
    }

    @Override
    public Point3f getBlockScale() {
        return blockScale;
    }

    public IceGVTObject getIceGVTObject() {
        return getIcePlanGVTObject();
    }

    public boolean isFloorEntity() {
        return false;
    }

    @Override
    public boolean is3dPickable() {
        return true;
    }

    protected void collectSimpleSnapTargetsFromCatalogPart(SimpleSnapTargetCollection ssps, OptionObject option) {

        CatalogOptionObject catalogPart = option.getCatalogPart();
        if (catalogPart != null) {
            // SVG snap points apply only when the option's plan object is the catalog part's own.
            if (option.getIcePlanGVTObject() == catalogPart.getIcePlanGVTObject()) {
                List<Point3f> snapPoints = catalogPart.getSVGSnapPoints();
                if (snapPoints != null && !snapPoints.isEmpty()) {
                    Matrix4f matrix = new Matrix4f();
                    Ice2DUtilities.getCADWorldSpaceMatrix(matrix, true, this);
                    Ice2DUtilities.applyCADTransform(matrix, this);

                    Point3f snapPoint;
                    for (Point3f svgSnapPoint : snapPoints) {
                        // Each SVG point is copied before transforming, so the catalog part's list
                        // stays untouched.
                        snapPoint = new Point3f(svgSnapPoint);
                        matrix.transform(snapPoint);
                        ssps.addWorldSpaceSnapPoint("catalogPart", snapPoint, null);
                    }
                }
            }
        }
    }

    /**
     * This function gets the SKU (stock keeping unit, Mfg part#) for this IceObject.
     * <p/>
     * The algorithm for determining the SKU is:
     * 1) If there's an attribute for Manufacturer Part #, use it.
     * 2) If it's a custom part, try to use the optioncode attribute
     * 3) Use catalog information
     */
    @Override
    public String getSKUForXML() {
        String result = "";

        if (containsAttributeKey("Manufacturer Part #")) {
            result = getAttributeValueAsString("Manufacturer Part #");
        }
        // An empty manufacturer part number falls through to the custom option code or the catalog
        // SKU.
        if (result.length() == 0) {
            if (isCustom()) {
                result = getAttributeValue("customizable_optioncode", String.class);
            } else {
                result = getCatalogSKUForXML();
            }
        }

        return result;
    }

    @Override
    public float getUnitPrice() {
        if (isCustom()) {
            return getOwnAmount(0, true);
        } else {
            return getAttributeValueAsFloat("P1");
        }
    }

    public boolean useBoundingCubeForPointInBoxCheck() {
        return false;
    }

    public void addTransformableDelegate(TransformableDelegate delegate) {
        // The delegate list is created lazily and set back to null once empty, so null always
        // means "no delegates".
        if (transformableDelegates == null) {
            transformableDelegates = new ArrayList<TransformableDelegate>();
        }
        transformableDelegates.add(delegate);
    }

    public void removeTransformableDelegate(TransformableDelegate delegate) {
        if (transformableDelegates != null) {
            transformableDelegates.remove(delegate);
            if (transformableDelegates.size() == 0) {
                transformableDelegates = null;
            }
        }
    }

    /**
     * Returns a new list holding the same delegates, or null when there are none.
     */
    public Collection<TransformableDelegate> getCopiedTransformableDelegate() {
        if (transformableDelegates != null) {
            return new ArrayList<TransformableDelegate>(transformableDelegates);
        }
        return null;
    }

    @Override
    public Point3f getLocationInParentSpace() {
        return getBasePoint3f();
    }

    @Override
    public void setLocationInParentSpace(Point3f locationInParentSpace) {
        setBasePoint(locationInParentSpace);
    }

    @Override
    public BoundingCube getTriggerCube() {
        BoundingCube boundingCube = getBoundingCube();
        boundingCube.setTransform(getEntWorldSpaceMatrix());
        return boundingCube;
    }

    @Override
    public boolean filterLocalPossibleOptions() {
        return false;
    }

    public boolean fromClayModelCatalog() {
        boolean result = false;

        OptionObject currOption = getCurrentOption();
        // Any missing link in the option, catalog part or catalog chain gives false.
        if (currOption != null) {
            CatalogOptionObject catalogPart = currOption.getCatalogPart();
            if (catalogPart != null) {
                Catalog catalog = catalogPart.getCatalog();
                if (catalog != null) {
                    result = catalog.isClayModel();
                }
            }
        }

        return result;
    }

    public boolean useSVGTransformForOutputShapeNode() {
        return true;
    }

    /**
     * Order matters: the replacement takes this entity's rotation and base point, is marked
     * modified and added to the parent's tree, and only then is this entity destroyed. Needs a
     * parent entity, and always returns true.
     */
    public boolean replaceWith(TransformableEntity ent) {
        ent.setRotationVector(getRotationVector3f());
        ent.setBasePoint(getBasePoint3f());
        ent.setModified(true);
        ent.setChildrenModified(true);
        getParentEntity().addToTree(ent);
        destroy();
        return true;
    }

    public boolean allowsReplacement() {
        return false;
    }

    @Override
    public void applyPseudoMatrices(Matrix4f wrtTranslationMat4f, Vector3f wrtTranslationVec3f) {
        // The 2D nodes are updated before the inherited handling in super runs.
        setPseudoTranslateMatrixOn2DNodes(wrtTranslationMat4f);
        setPseudoTranslateVectorOn2DNodes(wrtTranslationVec3f);
        super.applyPseudoMatrices(wrtTranslationMat4f, wrtTranslationVec3f);
    }

    public void applyPseudoRotateMatrices(Matrix4f wrtTranslationMat4f, Vector3f wrtTranslationVec3f, Matrix4f wrtRotationMat4f, Vector3f wrtRotationVec3f, float deltaAngle, Point3f origin) {
        // Sets the pseudo matrices on this entity's 2D nodes; children are only visited when
        // pseudoRotateChildren() returns true, which it does not by default.
        setPseudoTranslateMatrixOn2DNodes(wrtTranslationMat4f);
        setPseudoRotateMatrixOn2DNodes(wrtRotationMat4f);
        setPseudoTranslateVectorOn2DNodes(wrtTranslationVec3f);
        setPseudoRotateVectorOn2DNodes(wrtRotationVec3f);
        if (pseudoRotateChildren()) {
            for (IceEntity entity : NodeAspectUtilities.getChildren(this)) {
                calculateAndApplyPseudoRotateOnChild(wrtTranslationMat4f, wrtTranslationVec3f, wrtRotationMat4f, wrtRotationVec3f, deltaAngle, origin, entity);
            }
        }
    }

    /**
     * Rotates a child about the given origin by deltaAngle and sends the resulting offset down as
     * the child's rotation vector, recursing into the child's own children.
     */
    private void calculateAndApplyPseudoRotateOnChild(Matrix4f wrtTranslationMat4f, Vector3f wrtTranslationVec3f, Matrix4f wrtRotationMat4f, Vector3f wrtRotationVec3f, float deltaAngle, Point3f origin, IceEntity entity) {
        if (entity instanceof TransformableEntity) {
            TransformableEntity transformableEntity = (TransformableEntity) entity;
            // Catalog GVT children rotate about their insertion point instead of their base point
            Point3f basePoint = transformableEntity.getBasePointWorldSpace();
            IceGVTObject gvtObject = transformableEntity.getIceGVTObject();
            if (gvtObject != null) {
                if (gvtObject.isCatalogGVT()) {
                    Point3f insertionPoint = transformableEntity.getInsertionPoint();
                    if (insertionPoint != null) {
                        basePoint = transformableEntity.convertPointToWorldSpace(insertionPoint);
                    }
                }
            }

            // Rotate the child's point about the origin by the delta angle, keeping its distance to the origin,
            // and use the offset to the rotated point as the child's rotation vector.
            //Initial Angle Calc
            float originAngle = MathUtilities.calculateRotation(origin, basePoint);//Calculate angle from origin to base point (center point)
            // The rotated point keeps the 2D distance to the origin: a base point 10 units from
            // the origin lands on the same circle of radius 10, at the angle originAngle +
            // deltaAngle.
            float distance = MathUtilities.calculate2DLength(basePoint, origin);
            Point3f newDestPoint = MathUtilities.calculateNextPoint(originAngle + deltaAngle, distance, origin);
            Transform3D transform = new Transform3D();
            //TODO: Calc and use Z as well?
            Vector3f wrtRotationVector = new Vector3f(newDestPoint.x - basePoint.x, newDestPoint.y - basePoint.y, newDestPoint.z);
            // The child's translation matrix is rebuilt from the translation vector alone; the
            // rotation matrix and vector are passed down unchanged.
            transform.setTranslation(wrtTranslationVec3f);
            Matrix4f wrtTranslationMat4fRecusrive = new Matrix4f();
            transform.get(wrtTranslationMat4fRecusrive);//Recursive

            transformableEntity.applyPseudoRotateMatrices(wrtTranslationMat4fRecusrive, wrtRotationVector, wrtRotationMat4f, wrtRotationVec3f, deltaAngle, origin);
        }
    }

    public boolean pseudoRotateChildren() {
        return false;
    }

    public void addEntityForPickInCube(Set<Selectable> ents) {
        ents.add(this);
    }

    public float getDimensionTextRotationInWorldSpace() {
        return 0;
    }

    @Override
    public boolean wantExcludedFromPlot() {
        // Excluded from plot output only when the entity is neither PlotPaintable nor drawn in 2D.
        return !(this instanceof PlotPaintable) && !draw2D();
    }

    public void setUniformsForEntityForShape(Shape3D child3DNode) {
    }


    public boolean doShadersForClassic() {
        return false;
    }


    @Override
    public float getWidthForMaterialBolt() {
        return getWidth();
    }

    @Override
    public boolean usingMaterialItselfUsage() {
        return false;
    }

    public void setIce2DNode(Ice2DNode node) {
        this.lw2dNode = node;
    }

    public void setGVTPlanNode(Ice2DGVTPlanNode node) {
        this.gvtPlanNode = node;

    }

    public Vector3f getRotationVectorDelta(Vector3f prevRotationVector, Vector3f rotationVertorWorldSpace) {
        return MathUtilities.getRotationVector(getRotationVectorWorldSpace(), prevRotationVector);
    }

    public boolean boundingCubeContains(org.openmali.vecmath2.Point3f point) {
        return boundingCube.contains(point);
    }

    public String getMultiTags(SolutionSetting setting, int subPart) {
        return getMultiTags(setting);
    }

    public void setBlockInsertionPoint(Point3f blockInsertionPoint) {
        this.blockInsertionPoint = blockInsertionPoint;
    }

    public void setBlockRotation(Point3f blockRotation) {
        this.blockRotation = blockRotation;
    }

    public void setBlockScale(Point3f blockScale) {
        this.blockScale = blockScale;
    }

    public class TransformFields {
        public float worldRotation;
        public Point3f worldPoint;
    }

    @Override
    public void gatherRightClickActions(Solution solution, JPopupMenu menu) {
        super.gatherRightClickActions(solution, menu);
        // The authoring action is offered only in demo mode and only when this entity is the sole
        // selection.
        if (IceApp.demosAndShows) {
            Vector selection = solution.getSelectedEntities();
            if (selection.size() == 1 && selection.get(0) == this) {
                menu.add(new AbstractAction("Author Dragging Directions") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        new DraggableDirectionsDialog(getSolution(), TransformableEntity.this).setVisible(true);
                    }
                });
            }
        }
    }
}
