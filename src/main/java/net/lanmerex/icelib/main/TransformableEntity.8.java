package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icelib.ext3d.TextureUtilities;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.custom.material.CustomMaterialAreaEntity;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.compare.CompareNodeUtilities;
import net.lanmerex.icelib.report.compare.CompareNodeValueProcessContext;
import net.lanmerex.icelib.report.compare.IceCompareNodeValueProcessRule;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.icelib.undo.iceobjects.Vector3dWithUndo;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.SelectionUtilities;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.FinishMapping;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Shape3D;

/**
 * @see TransformableInterface
 */
public class TransformableEntity extends TypeableEntity implements MaterialApplicable, TransformableInterface, LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser {

    private static Logger logger = Logger.getLogger(TransformableEntity.class);

    /** The Rectangular 2D local bounds of this TransformableEntity. */
    protected Rectangle2D.Float localBoundingRect = new Rectangle2D.Float();

    /**
     * A Vector that contains the scale factors applied to local Entity coordinates.
     */
    protected Vector3dWithUndo scaleVector = new Vector3dWithUndo(1.0, 1.0, 1.0);

    /**
     * A cube that represents the boundaries of the 3D entity
     */
    protected BoundingCube boundingCube = new BoundingCube();

    @Override
    public void setBasePointLocal(Point3f thePoint) {
        EntityObject parent = getParentEntity();
        // A null point, or an entity with no parent, leaves the base point unchanged.
        if (parent != null && thePoint != null) {
            this.setBasePoint(MathUtilities.convertSpaces(thePoint, this, parent));
        }
    }

    public Vector3f getTranslationVector() {
        // A new vector is built on every call, so changing it does not move the entity.
        return new Vector3f(this.getBasePoint().getX(), this.getBasePoint().getY(), this.getBasePoint().getZ());
    }

    @Override
    public Vector3d getWorldScaleVector() {
        // multiply the scale vectors of all the TransformableEntity ancestors, from the root down to this entity
        Vector3d retScale = new Vector3d(1, 1, 1);

        // The chain is ordered root first, and this entity is last. Ancestors that are not
        // TransformableEntity add no factor, which is the same as a scale of 1. Example: parent
        // (2,1,1) and this (1,3,1) give (2,3,1).
        LinkedList<EntityObject> objList = new LinkedList<EntityObject>();
        objList.add(this);
        EntityObject ent = this.getParentEntity();
        while (ent != null) {
            objList.addFirst(ent);
            ent = ent.getParentEntity();
        }

        while (!objList.isEmpty()) {
            ent = objList.removeFirst();
            if (ent instanceof TransformableEntity) {
                Vector3dWithUndo scale = ((TransformableEntity) ent).getScaleVector();
                retScale.set(retScale.x * scale.getX(), retScale.y * scale.getY(), retScale.z * scale.getZ());
            }
        }

        return retScale;
    }

    /** @see TransformableInterface#translateBasePoint(float,float,float, boolean) */
    @Override
    public void translateBasePoint(float transX, float transY, float transZ, boolean preserveLocalPoints) {
        // preserveLocalPoints is not read here; the shift is added to the base point on every axis
        // and the entity is always flagged modified.
        setBasePoint(this.getBasePoint3f().x + transX, this.getBasePoint3f().y + transY, this.getBasePoint3f().z + transZ);
        this.setModified(true);
    }

    /**
     * Returns the length of this Entity in its width dimension.
     * 
     * @return <tt>float</tt> The length of this Entity in its width dimension.
     */
    @Override
    public final float getXDimension() {
        return boundingCube.getXDimension();
    }

    /** @see TransformableInterface#getYDimension() */
    @Override
    public final float getYDimension() {
        return boundingCube.getYDimension();
    }

    /** @see TransformableInterface#getZDimension() */
    @Override
    public final float getZDimension() {
        return boundingCube.getZDimension();
    }

    public float getTolerance() {
        return 0.00001f;
    }

    @Override
    public boolean setXDimension(float newDimension) {
        float tolerance = getTolerance();
        if (setXDimension(newDimension, tolerance)) {
            // The entity is flagged only when it is not flagged already, so repeated edits do not
            // set it again.
            if (getAspect(IceModificationProvisoryAspect.class).isModified() == false) {
                setModified(true);
            }
            return true;
        }
        return false;
    }

    private boolean setXDimension(float newDimension, float tolerance) {
        // A change within the tolerance is ignored and leaves the modified flag as it was.
        // Example: current 10.0, new 10.000005, tolerance 0.00001, so nothing is written and false
        // is returned.
        if (!MathUtilities.isSameFloat(getXDimension(), newDimension, tolerance)) {
            boundingCube.setXDimension(newDimension);
            return true;
        }
        return false;
    }

    public boolean setYDimension(float newDimension) {
        float tolerance = getTolerance();
        if (setYDimension(newDimension, tolerance)) {
            if (getAspect(IceModificationProvisoryAspect.class).isModified() == false) {
                setModified(true);
            }
            return true;
        }
        return false;
    }

    private boolean setYDimension(float newDimension, float tolerance) {
        if (!MathUtilities.isSameFloat(getYDimension(), newDimension, tolerance)) {
            boundingCube.setYDimension(newDimension);
            return true;
        }
        return false;
    }

    public boolean setZDimension(float newDimension) {
        float tolerance = getTolerance();
        if (setZDimension(newDimension, tolerance)) {
            if (getAspect(IceModificationProvisoryAspect.class).isModified() == false) {
                setModified(true);
            }
            return true;
        }
        return false;
    }

    private boolean setZDimension(float newDimension, float tolerance) {
        if (!MathUtilities.isSameFloat(getZDimension(), newDimension, tolerance)) {
            boundingCube.setZDimension(newDimension);
            return true;
        }
        return false;
    }

    /** @see TransformableInterface#setDimensions(float,float,float) */
    public final void setDimensions(float xDim, float yDim, float zDim) {
        // Each axis is checked and written on its own; an axis that is within tolerance keeps its
        // value while the others change.
        setXDimension(xDim);
        setYDimension(yDim);
        setZDimension(zDim);
    }

    /**
     * Set the geometric center point.
     * @param geoCenter - a Point3f that represents the geometric center of this EntityObject in local (relative to parent
     * Entity if applicable) coordinates
     */
    @Override
    protected void setGeometricCenterPointLocal(Point3f geoCenter) {
        super.setGeometricCenterPointLocal(geoCenter);
        // The bounding cube's center is kept in step with the entity's, since the dimension
        // getters read from the cube.
        boundingCube.setGeometricCenterPoint(geoCenter);
    }

    public Rectangle2D.Float getLocalBoundingRect() {
        return this.localBoundingRect;
    }

    public void calculateShape() {
        this.calculateSelectionHighlighterShape();
    }

    public Ice2DCubeNode getSideBSelectionCubeNode() {
        return null;
    }

    /**
     * Calculates the 2D bounding rectangle around the local geometric center from the X and Y dimensions.
     */
    public void calculateBoundingRect() {

        Point3f geoCenter = getGeometricCenterPointLocal();
        // A missing center is taken as the local origin.
        if (geoCenter == null) {
            geoCenter = new Point3f();
        }

        // The frame is centered on the geometric center; Z is ignored. Example: center (1,1), X=4,
        // Y=2 gives frame (-1,0,4,2).
        localBoundingRect.setFrame(geoCenter.x - (getXDimension() / 2), geoCenter.y - (getYDimension() / 2), getXDimension(), getYDimension());
    }

    public void setLocalBoundingRect(Rectangle2D.Float localBoundingRect) {
        this.localBoundingRect = localBoundingRect;
    }

    /**
     * Returns the Material that this Entity has.
     * @param shape
     *            The shape that has a favorable way of getting the key.
     * @return IceMaterial - if there is one.
     */
    public IceMaterial getIceMaterial(Shape3D shape) {
        return getIceMaterial(Utility3D.getUV3FinishSignatureKeyFromShape(shape));
    }

    /**
     * Returns the Material that this Entity has.
     * @param key
     *            The key that is used to query the system.
     * @return IceMaterial - if there is one.
     */
    public IceMaterial getIceMaterial(String key) {
        return getIceMaterial(getFinishRoots(), key);
    }

    /**
     * Returns the Material that this Entity has. Each root is checked itself first and then its child materials, until a
     * material matching the key is found.
     * @param entities
     *            - the roots of the materials.
     * @param key
     *            - string to match with (uv3).
     * @return {@link IceMaterial} - the found material (if it exists)
     */
    public IceMaterial getIceMaterial(List<TypeableEntity> entities, String key) {
        IceMaterial mat = null;
        // A null key or list gives null; an empty list also gives null.
        if (key == null || entities == null) {
            return null;
        }
        for (TypeableEntity ent : entities) {
            // One set serves this root's own check and all of its child materials, so finish
            // mappings gathered from earlier materials stay in it and are tried again for later
            // ones. Ordering and duplicate detection both go by hash code, so two mappings with
            // equal hash codes count as one.
            final SortedSet<FinishMapping> finishMappings = new TreeSet<FinishMapping>(new Comparator<FinishMapping>() {
                public int compare(FinishMapping o1, FinishMapping o2) {
                    return o1.hashCode() - o2.hashCode();
                }
            });
            // The root's own material is tried before its child materials, and the first match
            // among roots ends the search.
            if (ent instanceof MaterialEntity) {
                mat = getIceMaterial((MaterialEntity) ent, key, finishMappings);
            }
            if (mat == null) {
                for (MaterialEntity mat2d : ent.getChildMaterials(true)) {
                    mat = getIceMaterial(mat2d, key, finishMappings);
                    if (mat != null) {
                        break;// escape from mat2d for loop
                    }
                }
            } else {// the mat was found on ent itself, need to set the tint color
                // Tint is set here only when the root itself matched; the child path sets tint
                // inside the per-material lookup.
                mat.setTintColor(getTintColorForMaterial((MaterialEntity) ent));
            }
            if (mat != null) {// found the material of interest
                break;// escape from list of roots
            }
        }
        return mat;
    }

    /**
     * <p>
     * This method checks if the material passed in has a match key for the passed in <code>key</code> string and returns the
     * material if it does have a match, <tt>null</tt> otherwise.
     * </p>
     * @param finishMappings
     *            The finish mappings
     * @param key
     *            the key to match up with the materials
     * @param mat2d
     *            the material to retrieve the IceMaterial from
     * @return IceMaterial if there is a material and the material matched the key, <tt>null</tt> otherwise
     */
    public IceMaterial getIceMaterial(MaterialEntity mat2d, String key, SortedSet<FinishMapping> finishMappings) {
        IceMaterial mat = null;
        // A finish-mapping match wins over a direct UV3 match. On that path only mat2d's own
        // material is used, with no fallback to its leaves.
        MaterialEntity resultWithFin = checkFinishMapping(finishMappings, key, mat2d);// try to extract the
                                                                                      // finish mapping
                                                                                      // information from
                                                                                      // the possible
                                                                                      // options...
        if (resultWithFin != null) {// has finish mapping match
            mat = resultWithFin.getMaterial();
            if (mat != null) {// there is a material to work with
                mat.setTintColor(getTintColorForMaterial(resultWithFin));
            }
        } else if (mat2d.matchesIDFromUV3(key)) {
            // A direct match falls back to the first leaf that has a material.
            mat = checkFinishMapping(key, mat2d);// we found what we
                                                 // were originally
                                                 // looking for.
        }
        return mat;
    }

    /**
     * Returns the {@link IceMaterial} of the {@link MaterialEntity} it was initiated on. If that material is
     * <tt>null</tt>, this will return the material of the first leaf material that has one.
     * @param key
     *            The UV3 key to match the material that we are looking for.
     * @param mat2d
     *            The {@link MaterialEntity} that has the {@link IceMaterial} that we are looking for.
     * @return {@link IceMaterial} The found material to check for.
     */
    public IceMaterial checkFinishMapping(String key, MaterialEntity mat2d) {
        IceMaterial mat = mat2d.getMaterial();
        // Without its own material, the first leaf that has one supplies both the material and the
        // tint. Null leaves give null.
        if (mat == null) {// test the children's material
            List<MaterialEntity> leaves = mat2d.getLeafMaterials();
            if (leaves != null) {
                for (MaterialEntity mat2dLeaf : leaves) {
                    mat = mat2dLeaf.getMaterial();
                    if (mat != null) {// the child had the material
                        mat.setTintColor(getTintColorForMaterial(mat2dLeaf));
                        break;
                    }
                }
            }
        } else {
            mat.setTintColor(getTintColorForMaterial(mat2d));// has material in
                                                             // itself
        }
        return mat;
    }

    /**
     * Returns the apparent color of the MaterialEntity, based on what kind of color and MaterialEntity it is.
     * @param me
     *            the Material Entity being queried.
     * @return The color as it should appear on the material.
     */
    public Colorf getTintColorForMaterial(MaterialEntity me) {
        Colorf retColor = null;
        String color = me.getColor();
        // A null color skips the custom check and goes straight to the custom tint material.
        if (color != null) {
            // CustomMaterialAreaEntity, or an option description containing "Custom" or "custom",
            // uses the material's own color.
            if ((me instanceof CustomMaterialAreaEntity) || (me.getCurrentOption().getDescription().indexOf("Custom") != -1) || (me.getCurrentOption().getDescription().indexOf("custom") != -1)) { // a custom material uses its own color
                return ConversionUtilities.stringToColor3f(color);
            }
        }
        MaterialEntity custom = TextureUtilities.getCustomTintMaterial(me);
        // With no custom tint material the result is null.
        if (custom != null) {
            retColor = ConversionUtilities.stringToColor3f(custom.getColor());
        }
        return retColor;
    }

    /**
     * <p>
     * This method re-maps the given key through the finish mappings of the possible options and checks it against the
     * material.
     * </p>
     * @param finishMappings
     *            the finish mappings to compare the key to
     * @param key
     *            The key must be non-null; it is matched against the ASE pattern of each finish mapping.
     * @param mat2d
     *            the material to retrieve a match key from.
     * @return MaterialEntity - mat2d if its match key matches the (re-mapped) key passed in, <tt>null</tt> otherwise
     */
    public MaterialEntity checkFinishMapping(SortedSet<FinishMapping> finishMappings, String key, MaterialEntity mat2d) {
        MaterialEntity retEntity = null;
        for (OptionObject opt : mat2d.getPossibleOptions()) {
            // Mappings are added to the caller's set, not to a fresh one, so the set grows with
            // every call that shares it.
            finishMappings.addAll(opt.getFinishMapping());
        }
        // With no finish mappings the result is null even when the key matches mat2d directly; the
        // caller's direct UV3 branch covers that case.
        if (finishMappings.size() > 0) {
            for (FinishMapping fm : finishMappings) {
                // The key is reset on each pass, so a failed pattern leaves the original key to be
                // tried against mat2d.
                String tryKey = key;// will be the same if
                                    // the finish mapping
                                    // does not match
                if (tryKey.matches(fm.getAse())) {// the ASE is used as a pattern
                    tryKey = fm.getFinish();// this is what
                                            // we want to
                                            // query the
                                            // Mat for...
                }
                if (mat2d.matchesIDFromUV3(tryKey)) {// potential
                                                     // match
                    retEntity = mat2d;// needed for color
                    break;// we found a match escape from the loop over all of
                          // the finish mappings.
                }
            }
        }
        return retEntity;
    }

    public boolean hasSideB() {
        return false;
    }

    @Override
    public float getMaterialLengthUsage() {
        return this.getZDimension();
    }

    @Override
    public float getMaterialWidthUsage(MaterialAreaEntity parentContext) {
        // If this is in the context of a parent, it should return the local width. Not necessarily the world width.
        return this.getXDimension();
    }

    @Override
    public float getMaterialHeightUsage(MaterialAreaEntity areaContext) {
        // If this is in the context of a parent, it should return the local Height in the context of the parent, not the world
        // height.
        return this.getYDimension();
    }

    @Override
    public float getLengthForMaterialUsage() {
        return this.getMaterialLengthUsage();
    }

    @Override
    public float getWidthForMaterialUsage() {
        return this.getXDimension();
    }

    /**
     * return true if same XDimension, YDimension and ZDimension values
     * @param et the entity to compare with
     * @return true if all three dimensions are the same within the tolerance
     */
    @Override
    protected boolean dimensionCompare(TypeableEntity et) {
    	boolean changeMe = false;
        // This tolerance is far coarser than the 0.00001 used when setting dimensions, so entities
        // whose sizes differ by up to 0.025 on every axis compare as equal. Anything that is not a
        // TransformableEntity compares as different.
        final float tolerance = 0.025f;

        if (et instanceof TransformableEntity) {
            TransformableEntity transform = (TransformableEntity) et;
            changeMe = MathUtilities.isSameFloat(this.getXDimension(), transform.getXDimension(), tolerance) && MathUtilities.isSameFloat(this.getYDimension(), transform.getYDimension(), tolerance) && MathUtilities.isSameFloat(this.getZDimension(), transform.getZDimension(), tolerance);
        }
        return changeMe; 
    }

    @Override
    public void getExtremePoints(float[] extremes) {
        boundingCube.getExtremePoints(extremes, this.getEntWorldSpaceMatrix());
        getExtremePointsChildren(extremes);
    }

    @Override
    public void handleSelect(boolean extend, boolean requestFocus, boolean immediateRedraw){
        handleScrollOverlappingSelect(extend, requestFocus);
    }

    /**
     * specialized select handling for scrolling the selection among an set of overlapping entities
     * 
     * @param extend
     * @param requestFocus
     */
    public void handleScrollOverlappingSelect(boolean extend, boolean requestFocus) {
        Solution solution = this.getSolution();
        if (solution != null) {
            Collection<Selectable> overlappingEntities = this.getOverlappingNonSuppressedEntities();
            if ((overlappingEntities != null) && (overlappingEntities.size() > 0)) {
                // Each entity's groups are filtered against the groups already collected, so a
                // group shared by several overlapping entities is listed once.
                SelectionGroup[] overallGroups = new SelectionGroup[0]; //ideally the collection of ETs should be a TreeSet with custom Comparator to sort by UUID
                Vector<SelectionGroup[]> vecOfgroupsArrayPerEntity = new Vector<SelectionGroup[]>();
                for (Selectable ent : overlappingEntities) {
                    SelectionGroup[] entGroups = ent.createOwnSelectionGroups();
                    entGroups = SelectionGroup.filterDuplicates(overallGroups, entGroups);
                    overallGroups = SelectionGroup.mergeArrays(overallGroups, entGroups);
                    vecOfgroupsArrayPerEntity.add(entGroups);
                }
                // now add more entries covering the case of groups that don't yet exist
                for (SelectionGroup group : SelectionGroup.createGroupsWithNoDuplicateEntities("AutoGeneratedGroups", overlappingEntities, overallGroups)) {
                    vecOfgroupsArrayPerEntity.add(new SelectionGroup[] { group });
                }
                overlappingEntities = SelectionGroup.sortGroups(overlappingEntities, vecOfgroupsArrayPerEntity);
                SelectionUtilities.scrollSelect(solution, null, extend, overlappingEntities);
            } else {
                // With no other non-suppressed entity in the overlap, plain selection is used;
                // redraw is never immediate on this path. A null solution does nothing at all.
                super.handleSelect(extend, requestFocus, false);
            }
        }
    }

    /**
     * get all the overlapping live entities from the solution (uses @see Solution.getOverLappingEntities())
     * 
     * @return the overlapping entities that are not suppressed or invalid
     */
    protected Collection<Selectable> getOverlappingNonSuppressedEntities() {
        // Never null; empty when there is no solution or no live overlapping entity.
        Collection<Selectable> nonSuppressedEntities = new Vector<Selectable>();
        Solution solution = this.getSolution();
        if (solution != null) {
            Vector<Selectable> overlappingEntities = solution.getOverLappingEntities();
            if ((overlappingEntities != null) && (overlappingEntities.size() > 0)) {
                //check if they are suppressed first before adding them to nonSuppressedEntities
                for (Selectable sel : overlappingEntities) {
                    if (sel.isSuppressedOrInvalid() == false) {
                        nonSuppressedEntities.add(sel);
                    }
                }
            }
        }
        return nonSuppressedEntities;
    }

    /**
     * a default implementation that returns a 0 length array, so that no groups are created for this entity alone.
     * 
     * @return an empty array
     */
    @Override
    public SelectionGroup[] createOwnSelectionGroups() {
        return new SelectionGroup[0];
    }

    /**
     * is it a quasi isSuppressed through suppression of an ancestor?
     * 
     * @return the suppression state of the nearest TransformableTriggerUser ancestor, false if there is none
     */
    @Override
    public boolean isSuppressedOrInvalid() {
        // Only the nearest TransformableTriggerUser ancestor decides, and its answer is taken as
        // is; farther ancestors are not consulted. This entity's own state is not read here.
        boolean isSuppressed = false;// if it has no ancestor-path
                                     // suppression then it must be live
        SolveAspectUtilities.requestConcurrentRootAncestorAccess();
        try {
            EntityObject parent = this.getParentEntity();
            while (parent != null) {// search through ancestors
                if (parent instanceof TransformableTriggerUser) {
                    isSuppressed = ((TransformableTriggerUser) parent).isSuppressedOrInvalid();// nearest ancestor
                                                                                               // suppression
                                                                                               // cascades to children
                    break;
                }
                parent = parent.getParentEntity();
            }
        } finally {
            // Released in finally so ancestor access is given back even when a parent's check
            // throws.
            SolveAspectUtilities.releaseAncestorAccess();
        }
        return isSuppressed;
    }

    /**
     * Returns true if this object is capable of rendering 3D auto-LOD.
     */
    public boolean use3DLOD() {
        return IceBoxApp.USE_AUTO_LOD;
    }

    public boolean use2DLOD() {
        return true;
    }

    public boolean show2DLODBounds() {
        return true;
    }

    /**
     * Override this method so that we index based on
     * 'this' not its children.
     */
    @Override
    public void addToPickedArray(Solution activeSolution, Ray pickRay, Point3f rayEntBased) {
        // Only this entity is registered as picked; its children are not indexed.
        activeSolution.addPickEntity(this);
    }

    @Override
    protected void rebuildMyFields() {
        super.rebuildMyFields();
    }

    public int getSuperNumber() {
        return 1;
    }

    public float getDimLabelDistance() {

        FloatAttribute dimDistancerAtt = (FloatAttribute) getAttributeObject("DimensionLineOffset");

        // Without the attribute the result is -1.
        if (containsAttributeKey("DimensionLineOffset")) {
            return dimDistancerAtt.getCurrentValue();
        }

        return -1f;
    }

    public int getCadColor() {
        return 0;
    }

    /* 
     * calculating post process values for report
    */
    @Override
    protected void populateCompareNodeWithExtraValues(Class contextClass, CompareNode node) {
		boolean allowToAddExtraValues = false;
		// If the check throws, extra values are skipped but super is still called.
		try {
			allowToAddExtraValues = ReportUtility.isAllowedToAddExtraValues(contextClass);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(TransformableEntity.java,5676)[" + e.getClass() + "]: " + e.getMessage());
			logger.error("TransformableEntity[populateCompareNodeWithExtraValues()] allowToAddExtraValues Field cant be found in Interface: " + contextClass);
			e.printStackTrace();
		}

		if (allowToAddExtraValues) {
			CompareNodeValueProcessContext context = new CompareNodeValueProcessContext(contextClass, this);

			// width
			IceCompareNodeValueProcessRule columnRule = CompareNodeUtilities.findRule("Width", context);
			// A matching report rule takes precedence over the floored manufacturing dimension.
			if (columnRule != null) {
				node.addCompareValue("Width", columnRule.getProcessor().processValue(this.getWidth(), context));
			} else {
				 float toleranceToUse = getToleranceForBucketCompare();
				 String flooredVal = ValidationUtilities.getManufacturingDimension(this.getWidth(), toleranceToUse);
				node.addCompareValue("Width", flooredVal);
			}
			  
			// height
			IceCompareNodeValueProcessRule columnRuleH = CompareNodeUtilities.findRule("Height", context);
			if (columnRuleH != null) {
				node.addCompareValue("Height", columnRuleH.getProcessor().processValue(this.getHeight(), context));
			} else {
  			    float toleranceToUse = getToleranceForBucketCompare();
			    final String heightFlooredVal = ValidationUtilities.getManufacturingDimension(this.getHeight(), toleranceToUse);
				node.addCompareValue("Height", heightFlooredVal);
			}
			
		}

		super.populateCompareNodeWithExtraValues(contextClass, node);
	}
    
    /**
	 * Returns the tolerance for the bucket compare: the first value given by a feature adapter, otherwise the nearest
	 * rounding value for reports
	 * @return the tolerance
	 */
		public float getToleranceForBucketCompare() {
			float nearestMMRoundingForReports = getNearestMMRoundingForReports();
			
			// the first feature adapter that gives a value wins
			for ( IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
				
				Float toleranceToUse = featureAdapter.getToleranceForBucketCompare(this);
				if (toleranceToUse != null) {
					nearestMMRoundingForReports = toleranceToUse;
					break;
				}
		        
			}

			
			return nearestMMRoundingForReports;
		}

 
		public float getNearestMMRoundingForReports() {
			float nearestMMRoundingForReports = 1;
		
			
			// The first adapter that returns something other than 1 wins. With no adapters, or
			// when all of them return 1, the result is 1.
			for ( IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
				
	        	nearestMMRoundingForReports = featureAdapter.getNearestMMRoundingForReports(this);
	        	if ( nearestMMRoundingForReports != 1)
	        		break;
			}
			
			return nearestMMRoundingForReports;
		}
		
		public float getNearestMMRoundingForReportsCutlength() {
			float nearestMMRoundingForReports = 1;
		
			
			// Same rule as for report rounding, using the cut-length value from each adapter.
			for ( IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
				
	        	nearestMMRoundingForReports = featureAdapter.getNearestMMRoundingForReportsCutLength(this);
	        	if ( nearestMMRoundingForReports != 1)
	        		break;
			}
			
			return nearestMMRoundingForReports;
		}
	    
		 

    /**
    * calculating post process values for report
    */
    @Override
    protected boolean compareExtraValues(Class contextClass, CompareNode node) {
        // Once retVal is false, the width and height comparisons are short-circuited and not run.
        boolean retVal = super.compareExtraValues(contextClass, node);

        boolean allowToAddExtraValues = false;
        try {
            allowToAddExtraValues = ReportUtility.isAllowedToAddExtraValues(contextClass);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TransformableEntity.java,5719)[" + e.getClass() + "]: " + e.getMessage());
            logger.error("TransformableEntity[compareExtraValues()] allowToAddExtraValues Field cant be found in Interface: " + contextClass);
            e.printStackTrace();
        }

        if (allowToAddExtraValues) {
            CompareNodeValueProcessContext context = new CompareNodeValueProcessContext(contextClass, this);

            // width
            retVal = retVal && CompareNodeUtilities.isValueEqualInNode("Width", Float.valueOf(this.getWidth()), node, context); 
            // height  
            retVal = retVal && CompareNodeUtilities.isValueEqualInNode("Height", Float.valueOf(this.getHeight()), node, context);  
			
        }

        return retVal;
    }

 
	public boolean isLayerVisible3D(String layerName) {
		boolean retVal = true;
		Solution solution = this.getSolution();
		if (solution != null) {
			Ice2DRootNode rootNode = solution.get2DNode();
			if (rootNode != null) {
				Ice2DLayerNode layerNode = rootNode.getLayerNode(layerName);
				// A missing solution, root node or layer counts as visible.
				if (layerName != null && layerNode != null) {
					retVal = layerNode.isVisible3D();
				}
			}
		}
		return retVal;

	}
    
    /**
     * tells whether the entity is in current View port or not
     * 
     * @param cameraView
     * @return true -- if in View, false -- if not in View
     */
    @Override
    public boolean isInView(Rectangle2D.Float cameraView) { 

       // check the world bounds against the view in X and Y
       Point3f lWPoint = this.getBoundingCube().getLowerWithTransform(this.getEntWorldSpaceMatrix());
     
       Point3f uWPoint = this.getBoundingCube().getUpperWithTransform(this.getEntWorldSpaceMatrix());

       // An axis passes when either corner lies past the view's lower edge and either corner lies
       // before its upper edge. Example: view x=0, width=10, lower x=-5, upper x=15 gives 15>0 and
       // -5<10, so an entity wider than the view still counts as in view. Z is not checked.
       return (lWPoint.x > cameraView.x || uWPoint.x > cameraView.x) && 
              (lWPoint.x < cameraView.x + cameraView.width || uWPoint.x < cameraView.x + cameraView.width) &&
              (lWPoint.y < cameraView.y + cameraView.height || uWPoint.y < cameraView.y + cameraView.height) && 
              (lWPoint.y > cameraView.y || uWPoint.y > cameraView.y);
    } 
    
    /**
     * never reports this entity as too small
     * 
     * @return always false
     */
    @Override
    public boolean isTooSmall(Transform3D ent2MonitorMatrix) {
        return false;
    }

    @Override
    public void setWasModifiedEntitiesSelected() {
        // Uses the stored wasModified flag, not the current modified state used by
        // setModifiedEntitiesSelected.
        if (this.wasModified) {           
            this.setSelected(true);
        }
        super.setWasModifiedEntitiesSelected();

    }

    @Override
    public void setModifiedEntitiesSelected() {
        if (this.isModified()) {
            this.setSelected(true);
        }
        super.setModifiedEntitiesSelected();
    }

    public BoundingCube getWorldBoundingCube() {
        return this.boundingCube.getBoundingCubeWithTransform(this.getEntWorldSpaceMatrix());
    }
    
    /**
     * Recalculates the space of this entity before recalculating the space of its children.
     */
    @Override
    public void calculateSpaceIncludeChildren() {
        // Own space comes first so that children are recalculated against this entity's updated
        // matrices.
        this.calculateSpace();
        super.calculateSpaceIncludeChildren();
    }

    /**
     * Recalculates the local space and the entity parent space matrix.
     */
    private void calculateSpace() {
        this.calculateLocalSpace();
        this.calculateEntityParentSpaceMatrix();
    }
    
    @Override
    public boolean contributeGeomCenter() {
        return true;
    }

    
    @Override
    public void printDebugInfo() {
        super.printDebugInfo();
        logger.trace("\tGeoCenter Local: " + this.getGeometricCenterPointLocal());
        logger.trace("\tGeoCenter World: " + this.getGeometricCenterPointWorld());
        logger.trace("\tDimensions:");
        logger.trace("\t\tXDimension: " + this.getXDimension());
        logger.trace("\t\tYDimension: " + this.getYDimension());
        logger.trace("\t\tZDimension: " + this.getZDimension());
        logger.trace("\t Rotation: " + this.getRotation());
        logger.trace("\tWorld Rotation: " + this.getRotationWorldSpace());
    }

    public float getElevationOffset() {
        return 0;
    }

    @Override
	public float getCadWorldRotation() {
		return this.getRotationWorldSpace();
	}

}
