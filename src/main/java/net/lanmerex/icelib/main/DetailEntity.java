/*
 * Models an entity attached to a transformable parent. It records that parent, copies its
 * parent-space matrix into its world matrix, and owns a list of dimensions that it tears down
 * along with its own 2D and CAD output. getParentForDetail prefers the stored parent and falls
 * back to the tree parent; validateParent uses the subclass test isAValidParent to re-home the
 * detail or destroy it. Subclasses supply the requested dimensions: filterDimsToAdd drops disabled
 * ones and merges duplicates, and addDimensions maps each through getDimensionToAdd, then
 * adjustDimensionOffsets. Selection spreads laterally to matchedDetails, and most drawing hooks
 * are empty.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.DefaultAutoDimensionPersistenceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAutoDimensionPersistenceAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSpaceProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.dimensions.DimensionCadUpdateInfo;
import com.dalmedex.icebox.icecore.dimensions.PersistentDimensionHost;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.undo.Cleanable;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

// Base class for detail entities that are attached to a transformable parent entity.
public abstract class DetailEntity extends TransformableEntity implements Cleanable,
		PersistentDimensionHost {
	
	private static Logger logger = Logger.getLogger(DetailEntity.class);

	/**
	 * getDimensions hands out this live list, and setDimensions can swap it for another list or
	 * null, so the methods that loop over it see whatever was last installed.
	 */
	protected List<IceDimensionInterface> dimensions = new ArrayList<IceDimensionInterface>();

	/**
	 * Starts at 1 and is only read through getScale in this class.
	 */
	protected float scale = 1;
	
	// This should contain everything that is necessary in order to get the detail's parent.
	private IceEntity safeHarborParentEntity;
	
	/**
	 * Set together with safeHarborParentEntity in the four-argument constructor and in setParent,
	 * but setSafeHarborParentEntity and setProvidedParentEntity update only the newer field.
	 */
	@Deprecated //replaced by IceEntity safeHarborParentEntity
	protected TransformableEntity parentEntity;
	
	protected boolean isStampable = false;

	protected Matrix4f detailPaintMatrix;

	/**
	 * Same value as the 0.01 tolerance that duplicateDimData passes to MathUtilities.isSamePoint.
	 */
	protected final float DIMENSION_POINT_COMPARE_TOLERANCE = 0.01f;

	
	/**
	 * Details whose selection state is mirrored by setSelected; null means no mirroring, and the
	 * collection may contain this entity.
	 */
	private Collection<? extends DetailEntity> matchedDetails;
	//=======================================================================
	public DetailEntity(String detailId, TypeObject type, IceEntity safeHarborParentEntity ) {
		// Uses the type's default option when no option is given.
		this( detailId, type, type.getDefaultOption(), safeHarborParentEntity  );
	}

	public DetailEntity(String detailId, TypeObject type, OptionObject option, IceEntity safeHarborParentEntity) {
		this( detailId, type, option );
		// The instanceof test is also false for null, so a null parent throws here as well.
		if( ! (safeHarborParentEntity instanceof TransformableEntity) ) 
			throw new IllegalArgumentException("Safe harbor parents for detail entities need to be transformable entities for now.");
		this.safeHarborParentEntity = safeHarborParentEntity;
		parentEntity = (TransformableEntity) safeHarborParentEntity;
	}
	
	/**
	 * Leaves the stored parent null, so getParentForDetail falls back to the node aspect's parent
	 * until one is supplied.
	 */
	public DetailEntity(String detailId, TypeObject type, OptionObject option ) {
		super(detailId, type, option);
	}

	//=======================================================================
	// Needs to also set the detail's father to allow for queries to this class.
	@Override
	public void setParent(MutableTreeNode newParent) {
		super.setParent(newParent);
		// A tree parent that is not a TransformableEntity, including null on detach, leaves the
		// previously recorded parent in place.
		if( newParent instanceof TransformableEntity) {
			setSafeHarborParentEntity( (TransformableEntity) newParent );
			parentEntity = (TransformableEntity) newParent;
		}
	}
	
	// Unsafe version of get parent
	// Use only if you are sure what will happen.
	protected IceEntity getSafeHarborParentEntity() {
		// Returns the stored field without the node-aspect fallback, so the result can be null.
		return safeHarborParentEntity;
	}
	
	protected void setSafeHarborParentEntity(IceEntity parentEntity) {
		this.safeHarborParentEntity = parentEntity;
	}
	
	/**
	 * Skips the transformable check made by the four-argument constructor.
	 */
	protected void setProvidedParentEntity( IceEntity parent ) {
		setSafeHarborParentEntity( parent );
	}
	/**
	 * Validates the parent of a detail entity. If parent is incorrect,
	 * will try and recover the correct parent for the entity.
	 * @return false if no valid parent was found and the entity was destroyed
	 */
	public boolean validateParent() {
		// The current tree parent is tested first; only if it fails is getParentForDetail tried as
		// a replacement.
		IceEntity currentParent = NodeAspectUtilities.getParent(this);
		
		if (!this.isAValidParent( currentParent )) {
			IceEntity candidateParent = getParentForDetail();
			
			if( !this.isAValidParent( candidateParent ) ) {
				logger.debug( this + " has incorrect parent: " + currentParent + "\n" +
						"Cannot find proper parent. Entity will be destoryed" );
				IceApp.showLogError(this.getDetailDescription() + " cannot find its wall and will be deleted.");
				// After this the entity has been destroyed, so a caller that receives false must
				// stop using it.
				destroy();
				return false;
			}
			logger.debug( this + "has incorrect parent: " + currentParent +
					"\nReassigning parent to: " + candidateParent );
			NodeAspectUtilities.addEntityToParent( this, candidateParent );
		}
		return true;
	}
	
	protected abstract boolean isAValidParent( IceEntity parent );
	
	protected abstract String getDetailDescription();
	//=======================================================================
	@Override
	public void calculateEntityWorldSpaceMatrix() {
		// The world matrix is a clone of the parent-space matrix, not composed with any parent
		// transform; cloning keeps later edits of either matrix from affecting the other.
		setEntWorldSpaceMatrix((Matrix4f) entityParentSpaceMatrix.clone());
	}
	
	public Matrix4f getElevationOwnerMatrix(){
		IceEntity parent = getParentForDetail();
		// EntityObject parents supply their own elevation offset; any other parent goes through
		// its space provisory aspect.
		if(parent != null && parent instanceof EntityObject)
			return ((EntityObject)parent).getElevationOffsetMatrix();	
		return getElevationOffsetMatrix(parent); //If it's not an EntityObject, it is probably a ProxyEntity
	}

	public Matrix4f getElevationOffsetMatrix( IceEntity parentEnt ) {
		return parentEnt.getAspect(IceSpaceProvisoryAspect.class).getWorldSpaceFloat();
	}
	
	/**
	 * Details produce no 3D geometry of their own, and the draw3D(Group, int) overload below is
	 * empty.
	 */
	@Override
	public boolean draw3D() {
		return false;
	}

	@Override
	public void draw3D(Group group, int numtris) {
	}

	@Override
	public void draw2D(int drawmode, Ice2DContainer planpanel,
			SolutionSetting solSettings) {
		// This is an abstract method, but we don't necessary need to draw the entity
		// in the 2D panel.  So we overrode this method and didn't include any
		// code.
	}
	
	@Override
	public void cutFromTree2D() {
		// Cutting from the 2D tree only removes the 2D elevation.
		destroy2DElevation();
	}

	@Override
	public void destroy2DAsset(){
		//unlike entityobject, detailentity should only have one parent.
	}

	/**
	 * The stored parent wins over the tree parent whenever it is set.
	 */
	public IceEntity getParentForDetail() {
		if( safeHarborParentEntity == null )
			return getAspect(IceNodeAspect.class).getParent();
		else
			return safeHarborParentEntity;
	}
	
	public boolean isStampable() {
		return isStampable;
	}

	public void setStampable(boolean isStampable) {
			this.isStampable = isStampable;
	}

	public float getScale()	{
		return scale;
	}

	/**
	 * The attribute is compared to "On" ignoring case, so "ON" gives true, while a missing
	 * attribute or any other value, such as "Yes", gives false.
	 */
	public boolean autoDimensionsOn() {
		String val = getAttributeValueAsString("AutoDimensions" );
		if (val != null && val.equalsIgnoreCase("On") ) {
				return true;
		} else {
				return false;
		}
	}

	public List<IceDimensionInterface> getDimensions() {
		return dimensions;
	}

	public void setDimensions(List<IceDimensionInterface> dims) {
		this.dimensions = dims;
	}
	
	public void destroyDimensions2D() {
		// Only IceDimension and IceAngularDimension are torn down; any other implementation in the
		// list is passed over, and the same holds for the two CAD passes below.
		List<IceDimensionInterface> dims = getDimensions();
		for (IceDimensionInterface d : dims) {
			if( d instanceof IceDimension )
				((IceDimension) d).destroy2D();
			else if( d instanceof IceAngularDimension )
				((IceAngularDimension) d).destroy2D();
		}
	}

	public void destroyDimensionsCAD(){
		List<IceDimensionInterface> dims = getDimensions();
		for (IceDimensionInterface d : dims)
			if( d instanceof IceDimension )
				((IceDimension) d).destroyCad();
			else if( d instanceof IceAngularDimension )
				((IceAngularDimension) d).destroyCad();
	}

	public void finalDestroyDimensionsCAD(){
		List<IceDimensionInterface> dims = getDimensions();
		for (IceDimensionInterface d : dims)
			if( d instanceof IceDimension )
				((IceDimension) d).finalDestroyCad();
			else if( d instanceof IceAngularDimension )
				((IceAngularDimension) d).finalDestroyCad();
	}
	

	/**
	 * Each destroy variant runs the superclass step first and then the matching pass over the
	 * dimensions.
	 */
	public void destroy2D(){
		super.destroy2D();
		destroyDimensions2D();
	}

	public void destroyCad(){
		// destroy for rebuild
		super.destroyCad();
		destroyDimensionsCAD();
	}

	public void finalDestroyCad() {

		super.finalDestroyCad();
		finalDestroyDimensionsCAD();
	}

	/**
	 * Tears down the dimensions' 2D and rebuild-CAD output but keeps them in the list, unlike
	 * destroyDimensions, which destroys each one and empties the list.
	 */
	public void clean() {
		destroyDimensions2D();
		destroyDimensionsCAD();
	}

	// This is an abstract method, but we don't necessary need to draw the entity
	// in the 2D panel.  So we override this method and don't include any
	// code.
	@Override
	public void draw2DForProxyEntity(int drawmode, Ice2DContainer planpanel,
			SolutionSetting solSettings) {
	}

	@Override
	public void drawCadForProxyEntity(EntityProxy proxy, ICadBlockNode blockNode,
			int drawToCadMode, SolutionSetting solSettings) {
	}

	public void drawIceCadForProxyEntityDotNet(IceCadNodeContainer cadNodeContainer, EntityProxy proxy,
			IceCadCompositeBlock cadColoredNodeContainer, int drawToCadMode, SolutionSetting solSettings){
		
	}

	@Override
	public void draw3DForProxyEntity(Group group, int numtris) {
	}
	
	@Override
	public boolean handlePreMove( Solution currentSolution, Point3f startPt, Point3f endPt, Point3f offsetPoint ) {
		// With no offset given, the move is endPt minus startPt: start (1,0,0) and end (4,2,0)
		// translate the base point by (3,2,0).
		if( offsetPoint == null )
			offsetPoint = MathUtilities.getPoint3fSubtract(endPt, startPt);
		this.translateBasePoint(offsetPoint.x, offsetPoint.y, offsetPoint.z, false);
		this.setModified(true);
		this.solve();
		return true;
	}
	
	public void setMatchedDetails( Collection<? extends DetailEntity> selectionList ) {
		matchedDetails = selectionList;
	}
	public Collection<? extends DetailEntity> getMatchedDetails() {
		return matchedDetails;
	}
	
	private void setJustThisSelected( boolean lateralSelect, Solution solution ) {
		// Calls the superclass directly so that a peer being selected does not propagate again,
		// which would bounce selection back and forth among the matched details.
		super.setSelected(lateralSelect, solution); //not changed by slaves selecting this.
	}
	@Override
	public void setSelected( boolean lateralSelect, Solution solution ) {
		// With matchedDetails {A,B,C}, selecting A sets A here, then sets B and C through
		// setJustThisSelected; A is skipped by the identity check.
		super.setSelected(lateralSelect, solution);
		//lateral selection!  Slaves toggle each other.
		if( matchedDetails != null ) {
			for( DetailEntity e : matchedDetails )
				if( e != this )
					e.setJustThisSelected(lateralSelect, solution);
		}
	}

	@Override
	public boolean contributeToAutofloorBounds() {
		return false;
	}

	/**
	 * True only when the nearest BasicILine ancestor wants to keep details on creation and its
	 * solution is typical; no ancestor line, or a null solution, gives false.
	 */
	public boolean IsInTypicalSolutionAndWantKeep()
	{
		BasicILine line = this.getParent(BasicILine.class);
		if(line != null && line.wantKeepDetailEntityOnCreation())
		{
			Solution lineSolution = line.getSolution();
			if (lineSolution != null && lineSolution.isTypicalSolution())
			{
				return true;
			}
		}
		return false;
	}
	
	public void destroyDimensions() {
		// Guards against setDimensions having installed null.
		if (dimensions != null) {
			for (IceDimensionInterface d : dimensions) {
				d.destroy();
			}
			// Clearing empties the same list object that earlier getDimensions callers hold.
			dimensions.clear();
		}
	}

	/**
	 * Only drops the dimension from the list; it is not destroyed.
	 */
	public void removeDimension(IceDimension dim) {
		if (dimensions != null) {
			dimensions.remove(dim);
		}
	}
	
	// IceEntity Aspect implementation
	protected void createAspects() {
		super.createAspects();
		// Registered after the superclass aspects; subclasses swap the implementation by
		// overriding createAutoDimensionPersistenceAspect, and resetDimensions looks it up through
		// findAspect.
		putAspect( IceAutoDimensionPersistenceAspect.class, createAutoDimensionPersistenceAspect());	
	}
	
	protected IceAspect createAutoDimensionPersistenceAspect() {
		return new DefaultAutoDimensionPersistenceAspect( );
	}
	
	public abstract Collection<IceDimensionInterface> getEntityRequestedDimensions();
	public abstract boolean dimensionIsDisabled(Point3f externalPt, Point3f internalPt );
	
	protected abstract IceDimension getDimensionToAdd(IceDimension dimensionToAdd, List<IceDimensionInterface> currentDimensionsOnEnt );
	protected abstract void adjustDimensionOffsets(List<IceDimensionInterface> dimensionsToAdd);

	/**
	 * Endpoints match in either order, so ext points (10,0,0) and (0,0,0) match a=(0,0,0),
	 * b=(10,0,0). The first match is returned; no match or an empty list gives null.
	 */
	protected IceDimension duplicateDimData(Point3f a, Point3f b, List<IceDimension> dimensionsToAdd) {
		for (IceDimension dim : dimensionsToAdd) {
			Point3f i1 = dim.getExtLine1Point();
			Point3f i2 = dim.getExtLine2Point();
			if ((MathUtilities.isSamePoint(a, i1, 0.01f) && MathUtilities.isSamePoint(b, i2, 0.01f))
					|| (MathUtilities.isSamePoint(b, i1, 0.01f) && MathUtilities.isSamePoint(a, i2, 0.01f))) {
				return dim;
			}
		}
		return null;
	}

	public List<IceDimensionInterface> addDimensions(List<IceDimension> dimensionsToAdd,
			List<IceDimensionInterface> currentDimensionsOnEnt) {
		// Produces one entry per input, in input order, with the subclass deciding which object
		// stands for each. The result is returned, not stored in dimensions.
		List<IceDimensionInterface> allDimensionsOnEnt = new ArrayList<IceDimensionInterface>();
		for (IceDimension dimToAdd : dimensionsToAdd) {
			IceDimensionInterface dim = this.getDimensionToAdd(dimToAdd, currentDimensionsOnEnt);
			allDimensionsOnEnt.add(dim);
		}
		this.adjustDimensionOffsets(allDimensionsOnEnt);
		return allDimensionsOnEnt;
	}

	protected void resetDimensions(List<IceDimensionInterface> dimensionsToAdd) {
		// With no persistence aspect nothing is reset, and angular dimensions are always skipped.
		IceAutoDimensionPersistenceAspect persistenceAspect = findAspect(IceAutoDimensionPersistenceAspect.class);
		if (persistenceAspect != null) {
			for (IceDimensionInterface dim : dimensionsToAdd) {
				if (dim instanceof IceDimension) {
					persistenceAspect.resetDimData((IceDimension) dim);
				}
			}
		}
	}

	/**
	 * Destroys the given dimensions without clearing the list or touching the dimensions field.
	 */
	protected void destroyDimensions(List<IceDimensionInterface> dimensionsToAdd) {
		for (IceDimensionInterface dim : dimensionsToAdd) {
			dim.destroy();
		}
	}
	
	/**
	 * Created on the first addDimensionCadUpdateInfo call; null means nothing is queued.
	 */
	private List<DimensionCadUpdateInfo> dimUpdateInfo = null; 
	@Override
	public List<DimensionCadUpdateInfo> getCadUpdateInfo() {
		if (dimUpdateInfo == null) {
			// The empty list is a fresh one, so adding to it does not queue anything; otherwise
			// the live list is returned.
			return new ArrayList<DimensionCadUpdateInfo>();
		} else {
			return dimUpdateInfo;
		}
	}

	@Override
	public void addDimensionCadUpdateInfo(DimensionCadUpdateInfo updateInfo) {
		if (dimUpdateInfo == null) {
			dimUpdateInfo = new ArrayList<DimensionCadUpdateInfo>();
		}
		dimUpdateInfo.add(updateInfo);
	}

	@Override
	public void clearDimensionCadUpdateInfo() {
		// The next add starts a new list.
		dimUpdateInfo = null;
	}

	/**
	 * If the pair is enabled and new, dim is appended; if it duplicates an existing one, dim is
	 * dropped and the existing one keeps the lower clicked y. For example, an old y of 5 and a new
	 * y of 3 write 3 into the existing dimension's clicked point.
	 */
	protected void filterDimsToAdd(List<IceDimension> dimensionsToAdd, IceDimension dim, Point3f extPt, Point3f intClick) {
		// only add on if it's enabled
		if (!this.dimensionIsDisabled(extPt, intClick)) {
			// check to see if it already exists
			IceDimension oldDim = this.duplicateDimData(extPt, intClick, dimensionsToAdd);
			// if it's new, add it.
			if (oldDim == null) {
				dimensionsToAdd.add(dim);
			} else {
				// if not, compare clicked y values and use
				// the lowest one.
				Point3f oldClick = oldDim.getClickedPoint();
				Point3f newClick = dim.getClickedPoint();
				if (newClick.y < oldClick.y) {
					oldClick.y = newClick.y;
				}
			}
		}
	}

	public List<IceDimensionInterface> flattenDimensionMap(
			Map<Object, IceDimensionInterface> dimensionMap) {
		List<IceDimensionInterface> flattenedDimensions = new ArrayList<IceDimensionInterface>();
		// Values follow the map's iteration order, and a value stored under several keys appears
		// once per key.
		for (Object key : dimensionMap.keySet()) {
			flattenedDimensions.add(dimensionMap.get(key));
		}
		return flattenedDimensions;
	}
	
}
