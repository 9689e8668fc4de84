package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleTransformableEntitySnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.database.SimpleSnapable;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import net.dalmedex.xith.TransformGroup;
import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;

public class TransformableEntity extends TypeableEntity implements MaterialApplicable,
                                                                      TransformableInterface, LODable,
                                                                      SnapGuest, SnapHost, Customizable,
                                                                      Paintable3D, TriggerUser {

    private boolean userDraw3D = true;

    /**
     * Moves this entity (or a clone of it) into the given solution, keeping its world position and rotation,
     * and drops its children from the list of entities still to cut.
     */
    public void addToCutSolutionForNonSolutionParent(Vector toCut, Vector cutEntities, Solution solution, boolean moveOriginal) {
        // Both values are read while the entity still hangs under its current parent, before
        // cutFromTree() runs, so the world position and rotation it has now are what gets carried
        // into the solution.
        Point3f basePoint = new Point3f(getBasePointWorldSpace());
        // The rotation is converted relative to the target solution, so the moved entity or its
        // clone keeps the same world orientation under its new owner.
        Vector3f rotation = MathUtilities.convertRotations(this, solution);
        if (moveOriginal) {
            setBasePoint(basePoint);
            setRotationVector(rotation);
            cutFromTree();
            solution.addEntity(this, false);
            calculate();
        } else {
            TransformableEntity copy = (TransformableEntity) clone();
            copy.setBasePoint(basePoint);
            copy.setRotationVector(rotation);
            solution.addEntity(copy, false);
            copy.calculate();
        }
        // Children are dropped from toCut so the caller does not cut them again on their own. This
        // runs in both branches, including when only a clone was added.
        Iterator children = getChildren();
        while (children.hasNext()) {
            EntityObject child = (EntityObject) children.next();
            if (toCut.contains(child)) {
                toCut.remove(child);
            }
        }
    }

    /**
     * Returns null, not an empty collection, so callers must check for null.
     */
    public Collection<EntityPaintable> getEntityPaintables() {
        return null;
    }

    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix) {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.setPseudoTranslateMatrix(matrix);
        }
    }

    public void setPseudoTranslateVectorOn2DNodes(Vector3f translation) {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.pseudoTranslate(translation);
        }
    }

    public void setPseudoRotateMatrixOn2DNodes(Matrix4f matrix) {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.setPseudoRotateMatrix(matrix);
        }
    }

    public void setPseudoRotateVectorOn2DNodes(Vector3f rotation) {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.pseudoRotate(rotation);
        }
    }

    @Override
    public Matrix4f getTransformMatrix(Paintable.PaintingTransform targetTransform) {
        switch (targetTransform) {
            case ase:
                return getEntityASETransformMatrix();
            case svg:
                return getEntitySVGPlanTransformMatrix();
            case gvtPlan:
                return getWorldMatrixForGVTPlan();
            case elevation:
                return getEntitySVGElevationTransformMatrix();
            case cadWorldSpace:
                return Ice2DUtilities.getCADWorldSpaceMatrix(new Matrix4f(), true, this);
            case worldSpace:
                return getEntWorldSpaceMatrix();
            default:
                // Any transform not listed here gives null.
                return null;
        }
    }

    @Override
    public void collectSimpleSnappables(Collection<SimpleSnapper> snappers, boolean onlyGetFixedSnappables) {
        SimpleSnapper fixedSnapper = null;
        // The entity adds none of its own snappables when it is suppressed or invalid. It also
        // adds none when only fixed snappables are wanted and it is selected.
        if (!(onlyGetFixedSnappables && isSelected()) && !isSuppressedOrInvalid())
            fixedSnapper = addSimpleSnappables(false, fixedSnapper);
        // In the fixed-only pass the superclass collects the rest. Otherwise the non-filtering
        // hook runs, which returns fixedSnapper unchanged here because assignSnappers is false.
        if (onlyGetFixedSnappables)
            super.collectSimpleSnappables(snappers, onlyGetFixedSnappables);
        else
            fixedSnapper = addSimpleSnappablesThatDoNotFilterOccupiedTargets(false, fixedSnapper);
        // The snapper is added once, after all rules are attached. It stays null when neither the
        // catalog nor the type supplied a snappable.
        if (fixedSnapper != null)
            snappers.add(fixedSnapper);
    }

    protected SimpleSnapper addSimpleSnappablesThatDoNotFilterOccupiedTargets(boolean assignSnappers, SimpleSnapper fixedSnapper) {
        if (fixedSnapper == null && assignSnappers)
            fixedSnapper = buildDefaultSnapper();
        return fixedSnapper;
    }

    protected SimpleSnapper addSimpleSnappables(boolean assignSnappers, SimpleSnapper fixedSnapper) {
        // With assignSnappers, the default snapper replaces the one passed in. Otherwise the first
        // snappable found supplies the snapper, and every later rule goes on that same one.
        if (assignSnappers)
            fixedSnapper = buildDefaultSnapper();
        // the ones listed in the catalog
        for (SimpleSnapable snappable : getCurrentOption().getSimpleSnapables(getCurrentType().getId())) {
            if (fixedSnapper == null)
                fixedSnapper = snappable.getSnapper(this);
            addSnappable(fixedSnapper, snappable);
        }

        // The type snappable is added after the catalog ones, on the same snapper.
        SimpleSnapable ts = TypeSnaps.getTypeSnappable(getCurrentType());
        if (ts != null) {
            if (fixedSnapper == null)
                fixedSnapper = ts.getSnapper(this);
            setupTypeSnappable(ts);
            addSnappable(fixedSnapper, ts);
        }
        return fixedSnapper;
    }

    protected void setupTypeSnappable(SimpleSnapable snapable) {
    }

    protected SimpleSnapper buildDefaultSnapper() {
        return new SimpleTransformableEntitySnapper(this);
    }

    private void addSnappable(SimpleSnapper fixedSnapper, SimpleSnapable snappable) {
        // A null or empty second point makes a point rule, and any other value makes a line rule.
        // A point rule uses the 3D-rotation variant only when the snappable gives a rotation
        // vector.
        if (snappable.getPoint2(this) == null || snappable.getPoint2(this).equals(""))
            if (snappable.getRotationVector(this) != null)
                fixedSnapper.addPointToPointSnapRule_3DRot(snappable.getID(), snappable.getPoint1(this), snappable.getRotationVector(this), snappable.getTolerance(), snappable.isCompare2D(), false, true);
            else
                fixedSnapper.addPointToPointSnapRule(snappable.getID(), snappable.getPoint1(this), snappable.getRotation(this), snappable.getTolerance(), snappable.isCompare2D(), false, true);
        else if (snappable.getPoint2(this) != null && !snappable.getPoint2(this).equals(""))
            fixedSnapper.addPointToLineSnapRule(snappable.getID(), snappable.getPoint1(this), snappable.getRotation(this), snappable.getTolerance(), snappable.isCompare2D());
    }

    @Override
    public final void collectSimpleSnapTargets(SimpleSnapTargetCollection targets, Collection<EntityObject> excludedFromSnappingSet) {
        // This is final so the exclusion and suppression checks always apply. Subclasses add
        // targets through addSimpleSnapTargets() instead. An excluded entity contributes nothing,
        // not even the superclass targets.
        if (!excludedFromSnappingSet.contains(this) && !isSuppressedOrInvalid()) {
            addSimpleSnapTargets(targets);
            super.collectSimpleSnapTargets(targets, excludedFromSnappingSet);
        }
    }

    protected void addSimpleSnapTargets(SimpleSnapTargetCollection targets) {
        OptionObject currentOption;
        TypeObject currentType;
        currentOption = getCurrentOption();
        currentType = getCurrentType();
        // Without a current option and type the entity adds no targets at all, including those
        // from its catalog part.
        if (currentOption == null || currentType == null) return;
        addSnapTargets(targets, currentOption.getSnapSpaces(currentType.getId()));
        addSnapTargets(targets, currentOption.getRequiredTypeSnapSpaces());
        collectSimpleSnapTargetsFromCatalogPart(targets, currentOption);

    }

    private void addSnapTargets(SimpleSnapTargetCollection targets, Collection<SnapSpace> snapspaces) {
        for (SnapSpace ss : snapspaces) {
            // This uses the same point-versus-line rule as addSnappable(). Only point targets get
            // the terminating value.
            if (ss.getPoint2(this) == null || ss.getPoint2(this).equals("")) {
                targets.addWorldSpaceSnapPoint(ss.getID(), ss.getPoint1(this), ss.getRotation(this), ss.getRotationVector(this), this, ss.getLWType())
                        .setTerminating(getDefaultSnapTargetTerminatingValue());
            } else if (ss.getPoint2(this) != null && !ss.getPoint2(this).equals("")) {
                targets.addWorldSpaceSnapLine(ss.getID(), ss.getPoint1(this), ss.getPoint2(this), ss.getRotation(this), this);
            }
        }
    }

    /**
     * Terminating value given to the snap points this entity adds; subclasses may override it.
     */
    public boolean getDefaultSnapTargetTerminatingValue() {
        return true;
    }

    public float getOffsetMirrorRotation() {
        return 0;
    }

    /**
     * Returns the entity's bounds in 2D (plan view), grown by the margin on every side.
     *
     * @return A rectangle around the entity's geometric center sized by its X and Y dimensions, with no rotation.
     */
    @Override
    public Rectangle2D getRealBounds(final float margin) {
        // When there is no geometric center, the base point is used. Rotation is ignored, so a
        // rotated entity gets its unrotated X/Y box. Example: center (100, 50), X 40, Y 20, margin
        // 5 gives x 75, y 35, width 50, height 30.
        Point3f center = getGeometricCenterPointWorld();
        if (center == null)
            center = getBasePointWorldSpace();
        final float xDim = getXDimension();
        final float yDim = getYDimension();
        return new Rectangle2D.Float((center.x - xDim / 2.0f) - margin, (center.y - yDim / 2.0f) - margin,
                xDim + 2.0f * margin, yDim + 2.0f * margin);
    }

    public GenericFrameSideExtrusion getFirstFatAngusExtrusion() {
        return null;
    }

    public boolean usePlotGVT() {
        return true;
    }

    public Shape validateWorldBoundingShape(Shape shape) {
        return shape;
    }

    public boolean isParametric() {
        return false;
    }


    /**
     * Returns true if the user wants the 3D model to be drawn.
     */
    public boolean userDraw3D() {
        return userDraw3D;
    }

    public void setUserDraw3D(boolean userDraw3D) {
        this.userDraw3D = userDraw3D;
    }


    @Override
    public void drawChildren3D(Group node, int parentRenderPhase) {
        // Switching 3D off destroys the existing 3D of this entity and its children, so no stale
        // model is left on screen.
        if (userDraw3D()) {
            super.drawChildren3D(node, parentRenderPhase);
        } else {
            destroy3DIncludingChildren();
        }
    }


    @Override
    public void drawChildren3DForProxyEntity(Group node, int parentRenderPhase) {
        // The proxy path only skips drawing. It does not destroy what was already drawn.
        if (userDraw3D())
            super.drawChildren3DForProxyEntity(node, parentRenderPhase);
    }

    @Override
    public void addOnTheFlyAttribute() {
        super.addOnTheFlyAttribute();
        // The attribute exists only under these flags, but removeOnTheFlyAttribute() removes it
        // unconditionally.
        if ((IceBoxApp.displayPanduit() || IceApp.TURN_ON_ONE_ICE) && IceBoxConfiguration.isPrototypeTester()) {
            createNewAttribute("User_Draw_3D", String.valueOf(userDraw3D()), false, false);
        }
    }

    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> output) {
        super.getOnTheFlyAttributes(output);
        if ((IceBoxApp.displayPanduit() || IceApp.TURN_ON_ONE_ICE) && IceBoxConfiguration.isPrototypeTester())
            output.add(getAttributeObject("User_Draw_3D"));
    }

    @Override
    public void removeOnTheFlyAttribute() {
        super.removeOnTheFlyAttribute();
        removeAttribute("User_Draw_3D");
    }

    @Override
    public void setLocalVariables(String attribute) {
        super.setLocalVariables(attribute);
        if (attribute.equals("User_Draw_3D")) {
            // Any value other than exactly "true" turns 3D drawing off.
            setUserDraw3D("true".equals(getAttributeObject(attribute).getValueAsString()));
        }
    }

    public boolean shouldGetLengthQuantity() {
        return false;
    }

    public boolean shouldCreateElevation() {
        return true;
    }

    public void cancelAllPseudoActions() {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.resetPseudoMatrices();
        }
        // The reset recurses only into children that are TransformableEntity. Other children keep
        // their pseudo matrices.
        for (IceEntity iceEntity : NodeAspectUtilities.getChildren(this)) {
            if (iceEntity instanceof TransformableEntity)
                ((TransformableEntity) iceEntity).cancelAllPseudoActions();
        }
    }

    private Ice2DNode lw2dNode;

    public Ice2DLightGVTNode getLwGvtNode() {
        // Returns null when no node is set or the node is of another type.
        return (lw2dNode instanceof Ice2DLightGVTNode ? (Ice2DLightGVTNode) lw2dNode : null);
    }

    /**
     * Builds plan detail annotations from the "PlanDetailAnnotations" attribute. Each value has the form
     * "arrowX:arrowY|labelX:labelY|text" in entity space.
     *
     * @param parent               the entity whose space the annotation points are converted to
     * @param annotationsToDestroy existing annotations; reused ones are removed from it
     * @param annotationsToPersist receives the annotations to keep, keyed by option id and value
     */
    @Override
    public void populateAnnotationsForPlanDetail(EntityObject parent, Map<Object, IceAnnotation> annotationsToDestroy,
                                                 Map<Object, IceAnnotation> annotationsToPersist) {
        super.populateAnnotationsForPlanDetail(parent, annotationsToDestroy, annotationsToPersist);
        final String value = getAttributeValueAsString("PlanDetailAnnotations");
        if (value != null) {
            Collection<String> lineData;
            if (OptionAttributeProxy.isMultiValueAttribute(value))
                lineData = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value);
            else {
                lineData = new Vector<String>();
                lineData.add(value);
            }
            for (String data : lineData) {
                // The key is the option id plus the raw value. Repeated values, or ones already
                // persisted, produce a single annotation.
                final String annotationId = getCurrentOption().getId() + "|" + data;
                if (!annotationsToPersist.containsKey(annotationId)) {
                    // Example: "10:20|30:40|Note" gives arrow (10, 20, 0), label (30, 40, 0) and
                    // the text "Note". A value with fewer than three parts throws
                    // ArrayIndexOutOfBoundsException. A non-numeric coordinate throws
                    // NumberFormatException. Text after a third "|" is dropped.
                    final String[] splitThis1 = data.split("\\|");
                    final String start = splitThis1[0];
                    final String end1 = splitThis1[1];
                    final String label = splitThis1[2];
                    final String[] splitThis2 = start.split("\\:");
                    final String[] splitThis3 = end1.split("\\:");

                    final Point3f arrowEntity = new Point3f(Float.parseFloat(splitThis2[0]), Float.parseFloat(splitThis2[1]), 0);
                    final Point3f labelEntity = new Point3f(Float.parseFloat(splitThis3[0]), Float.parseFloat(splitThis3[1]), 0);
                    final Float normalizeRotation = getNormalizeRotationAddition();
                    Point3f arrowEntityToUse = arrowEntity;
                    Point3f labelEntityToUse = labelEntity;
                    if (normalizeRotation != null) {
                        // Both points are rotated about the entity origin before being converted
                        // to the parent's space.
                        arrowEntityToUse = MathUtilities.rotatePoint(new Point3f(), arrowEntity, normalizeRotation);
                        labelEntityToUse = MathUtilities.rotatePoint(new Point3f(), labelEntity, normalizeRotation);
                    }

                    final Point3f arrowWorld = MathUtilities.convertSpaces(arrowEntityToUse, this, parent);
                    final Point3f labelWorld = MathUtilities.convertSpaces(labelEntityToUse, this, parent);

                    // A reused annotation is taken out of annotationsToDestroy, so the caller does
                    // not destroy it, and only its text and locations are updated.
                    IceAnnotation annotation = annotationsToDestroy.remove(annotationId);
                    if (annotation == null) {
                        annotation = new IceAnnotation(label, labelWorld, arrowWorld);
                    } else {
                        annotation.setLabelText(label);
                        annotation.setArrowLocation(arrowWorld);
                        annotation.setLabelLocation(labelWorld);
                    }
                    annotationsToPersist.put(annotationId, annotation);
                }
            }
        }
    }

    /**
     * Rotation applied with MathUtilities.rotatePoint() to plan detail annotation points before they are
     * converted to the parent's space. Null means no extra rotation.
     */
    public Float getNormalizeRotationAddition() {
        return null;
    }

    private Collection<TransformableDelegate> transformableDelegates;

    public Collection<TransformableDelegate> getTransformableDelegates() {
        return transformableDelegates;
    }

    private IceDimension iceDimension;
    private Point3f autoDimOffset;

    public IceDimension getIceDimension() {
        return iceDimension;
    }

    public void toggleAutoDimension(BitSet modsDown) {
        boolean shouldBeOn = true;

        // With no attribute yet, it is created as true and the modifiers are ignored. Bit 3 is
        // checked first and toggles the value. Bit 1 forces it on and bit 2 forces it off. With
        // none of these set, the attribute is left unchanged and the dimension is still shown.
        BooleanAttribute dimAttr = (BooleanAttribute) getAttributeObject("PlanAutoDimension");

        if (dimAttr == null) {
            createNewAttribute("PlanAutoDimension", true + "");
        } else if (modsDown.get(3)) {
            shouldBeOn = !dimAttr.getCurrentValue();
            modifyAttributeValue("PlanAutoDimension", shouldBeOn + "");
        } else if (modsDown.get(1)) {
            modifyAttributeValue("PlanAutoDimension", true + "");
        } else if (modsDown.get(2)) {
            modifyAttributeValue("PlanAutoDimension", false + "");
            shouldBeOn = false;
        }

        // The dimension is built only when missing. Turning it off destroys it and clears the
        // field, so the next toggle builds a fresh one.
        if (shouldBeOn && iceDimension == null) {
            if (autoDimOffset == null) {
                autoDimOffset = new Point3f();
            }
            // The label point sits at mid-width, raised by the dimension offset, plus
            // autoDimOffset. Example: width 120, offset 15 and a zero autoDimOffset give (60, 15,
            // 0).
            final Point3f clickedPoint = new Point3f(getWidth() / 2, getIceDimensionOffset(), 0);
            MathUtilities.point3fAdd(clickedPoint, autoDimOffset);

            iceDimension = new IceDimension(this, new Point3f(0, 0, 0), new Point3f(getWidth(), 0, 0), clickedPoint, getWidth());

        } else if (!shouldBeOn && iceDimension != null) {
            iceDimension.destroy();
            iceDimension = null;
        }
    }

    public boolean isAutoDimensionOn() {
        boolean dimOn = false;
        final BooleanAttribute dimAttr = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
        if (dimAttr != null) {
            dimOn = dimAttr.getCurrentValue();
        }
        return dimOn;
    }

    public void calculateAutoDimension() {
        // This re-applies the current width and offset to an existing dimension. It does nothing
        // when no dimension is shown.
        if (iceDimension != null) {
            iceDimension.setExtLine1Point(new Point3f(0, 0, 0));
            iceDimension.setExtLine2Point(new Point3f(getWidth(), 0, 0));
            if (autoDimOffset == null) {
                autoDimOffset = new Point3f();
            }
            final Point3f clickedPoint = new Point3f(getWidth() / 2, getIceDimensionOffset(), 0);
            MathUtilities.point3fAdd(clickedPoint, autoDimOffset);
            iceDimension.setClickedPoint(clickedPoint);
            iceDimension.setOffset(getIceDimensionOffset());
            iceDimension.setDimension(getWidth());

            iceDimension.calculateDimensionShapes();
        }
    }

    protected float getIceDimensionOffset() {
        return getDimLabelDistance();
    }

    @Override
    public void cutFromTree() {
        super.cutFromTree();
        // Only the dimension's 2D is destroyed. The field keeps the object, so
        // calculateAutoDimension() can still update it.
        if (iceDimension != null) {
            iceDimension.destroy2D();
        }
    }


    /**
     * Offset used to position the elevation text; null when there is none.
     */
    public Point3f getElevationTagOffset() {
        return null;
    }

    // Hook called after a grip is dragged; does nothing by default.
    public void callbackFromDraggedGrip(RelativeAttributeGrip grip2Dragged, AbsoluteGripPoint foundGrip, boolean stretchConstraintRayCast) {
    }

    /**
     * Gets the info for use in the manufacturing report
     *
     * @param infoMap TreeMap<String,String> that receives the report entries
     */
    @Override
    public void getManufacturingInfo(TreeMap<String, String> infoMap) {
        super.getManufacturingInfo(infoMap);

        // If this is not electrical, report dimensions
        if (!infoMap.containsValue("Electrical")) {
            if (this instanceof ManufacturingReportable) {
                ((ManufacturingReportable) this).addDimensionsToManufacturingReport(infoMap);
            }
        }

        handleManufacturingReportMaterials(infoMap);
    }

    public boolean contributeToAutofloorBounds() {
        return true;
    }

    public void setRotationVectorCloserToSnapTarget(Vector3f original, Vector3f target) {
        Vector3f newRotationVector = getRotationVector3f();
        // The gap between the current world rotation and original is applied to the local rotation
        // first, then target is applied. Unlike getRotationVectorCloserToSnapTarget(), the result
        // is set and recalculated.
        Vector3f rotDiff = MathUtilities.getRotationVector(getRotationVectorWorldSpace(), original);
        newRotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(newRotationVector, rotDiff);
        newRotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(newRotationVector, target);
        setRotationVector(newRotationVector);
        calculate();
    }

    public Vector3f getRotationVectorCloserToSnapTarget(Vector3f original, Vector3f target) {
        Vector3f newRotationVector = getRotationVector3f();
        Vector3f rotDiff = MathUtilities.getRotationVector(getRotationVectorWorldSpace(), original);
        newRotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(newRotationVector, rotDiff);
        newRotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(newRotationVector, target);
        return newRotationVector;
    }

    /**
     * Compares the world-space rotation, with the default rotation applied, to the given direction.
     * Returns true when either argument is null.
     */
    public boolean isTargetOccupied(Vector3f dirVector, Vector3f defaultRotVector) {
        // A missing direction or default rotation counts as occupied.
        if (dirVector == null || defaultRotVector == null) {
            return true;
        }
        Vector3f adjustedDirVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(getRotationVectorWorldSpace(), defaultRotVector);
        final Point3f targetPoint1 = new Point3f(adjustedDirVector);
        final Point3f testPoint1 = new Point3f(dirVector);
        // Each point is built from a rotation vector, and the two are treated as the same within
        // 0.001.
        final boolean p1Occupied = MathUtilities.isSamePoint(testPoint1, targetPoint1, 0.001f);
        return p1Occupied;
    }

    public void transparencyLevelToggle() {
        // This runs only when the flag is on, and entityDebugTG must then be non-null.
        if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
            // A flat 20 by 2 quad in the XY plane at z = 0.
            TexturePolygon shape = new TexturePolygon(new Point3f(0, -1, 0),
                    new Point3f(20, -1, 0),
                    new Point3f(20, 1, 0),
                    new Point3f(0, 1, 0));

            Texture2D texture = TextureCreator.createTexture(Utility3D.get3DDebugBuffImage(this), TextureLoader.FlipMode.NOT_FLIPPED, TextureFormat.RGBA, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);

            Appearance appearance = shape.getAppearance();
            TextureUnit oldunit = appearance.getTextureUnit(0);
            TextureUnit tu = Ice3dAppearance.getNewOrExistingTextureUnit(texture, (oldunit != null ? oldunit.getTextureAttributes() : null));
            appearance.setTextureUnit(0, tu);
            // This sets the debug quad to 0.5 transparency.
            Utility3D.traverseSetTransparency(shape, 0.5f);
            entityDebugTG.addChild(shape);
            entityDebugTG.addChild(getUCSIcon().sharedCopy());
        }
    }

    @Deprecated
    public TransformGroup entityDebugTG;

    protected TransformGroup getUCSIcon() {
        // tgZ wraps tgX, so the icon is turned 90 degrees about X first and then 90 degrees about
        // Z.
        Group ucsShape = AssetCache.getAssetCache().leaseASE(new File(Path.THREE_D, "UCS Icon.ASE"));
        TransformGroup tgX = new TransformGroup(), tgZ = new TransformGroup(), thisTG = new TransformGroup();
        Transform3D xTrans = new Transform3D(), zTrans = new Transform3D();
        xTrans.rotX((float) (Math.PI / 2));
        zTrans.rotZ((float) (Math.PI / 2));
        tgX.setTransform(xTrans);
        tgZ.setTransform(zTrans);

        tgX.addChild(ucsShape);
        tgZ.addChild(tgX);
        thisTG.addChild(tgZ);
        return thisTG;
    }
}
