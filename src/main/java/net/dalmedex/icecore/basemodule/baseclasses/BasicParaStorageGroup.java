/*
 * A deprecated grouping entity whose size and placement come from the storage entities beneath it.
 * Each solve recomputes the group's bounds from its storage descendants, runs a bounds-intersect
 * snapper, runs the base solve and recomputes the bounds again. Throughout, the group tears itself
 * down once it has no children. A merge pulls another entity's children into this group. Rotation
 * is read from the first child's world matrix, and mirroring is handed on to each mirrorable
 * child.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.Mirrorable;

import org.apache.log4j.Logger;

@SuppressWarnings("deprecation")
@Deprecated
public class BasicParaStorageGroup extends TypeableEntity implements Mirrorable {

	private static final long serialVersionUID = 6326776771848212118L;
	private static Logger logger = Logger.getLogger(BasicParaStorageGroup.class);

	/**
	 * Built in the constructor with this group as its entity, and run on each solve after the
	 * bounds are refreshed.
	 */
	private EntityBoundsIntersectSnapper snapper;
	
	/**
	 * Returned by getTriggerManager only when the inherited lookup yields null.
	 */
	private TriggerManager notUnderSnapSetTriggerManager;
	
	/**
	 * Passed to getReferenceEntityRelativeToLocalSpace in updateBounds as the max and min
	 * selectors, per axis.
	 */
	private static byte MAX_SPEC = 1;
	private static byte MIN_SPEC = -1;

	public BasicParaStorageGroup(String ID, TypeObject tp, OptionObject op) {
		super(ID, tp, op);
		this.snapper = new EntityBoundsIntersectSnapper(this, 1.0f, GeneralSnapSet.class);
		notUnderSnapSetTriggerManager = new TriggerManager();
	}
	

	public BasicParaStorageGroup buildClone(BasicParaStorageGroup dest) {
		super.buildClone(dest);
		return dest;
	}

	public BasicParaStorageGroup buildClone2(BasicParaStorageGroup dest) {
		super.buildClone2(dest);
		return dest;
	}

	public Object clone() {
		BasicParaStorageGroup dest = new BasicParaStorageGroup(getId(), currentType, currentOption);
		return buildClone(dest);
	}

	public EntityObject buildFrameClone(BasicParaStorageGroup dest, EntityObject parentClone) {
		super.buildFrameClone(dest, parentClone);
		return dest;
	}


	/**
	 * The solve method for BasicParaStorageGroup updates its dimensions based on children and calls snapper.trySnap()
	 */
	@Override
	public void solve(){
		//call the attached snapping code
		updateBounds();
		// Bounds are refreshed just before this, so the snapper works from the current extents of
		// the children.
		this.snapper.trySnap();
		if(!this.getChildren().hasNext()){
			this.destroy();
		}
		super.solve();
		// Recomputed after super.solve so realBounds reflects the state the base solve leaves
		// behind.
		updateBounds();
		if(!this.getChildren().hasNext()){
			this.destroy();
		}
	}
	
	/**
	 * Gets the correct TriggerManager.
	 */
	public TriggerManager getTriggerManager(){
		TriggerManager toReturn = super.getTriggerManager();
		if(toReturn == null){
			toReturn = notUnderSnapSetTriggerManager;
		}
		return toReturn;
	}



	/**
	 * Moves the other entity's children (except storage groups) into this group and destroys the other entity.
	 */
	public void merge(EntityObject other){
		// Reads a cloned child iterator while each child is detached and re-added to this group.
		// Nested BasicParaStorageGroup children are left in place.
		Iterator objChildren = other.getClonedChildren();
		while(objChildren.hasNext()){
			EntityObject currentObj = (EntityObject)objChildren.next();
			if(!(currentObj instanceof BasicParaStorageGroup)){
				currentObj.removeFromParent();
				this.addToTree(currentObj);
			}
		}
		// If other still holds children (such as a skipped nested group) and uses the destroy
		// shown here, it only marks its children dirty.
		other.destroy();
		setModified(true);
	}


	public void destroy(){
		// a group should only destroy itself if we have lost all of our active children
		if(!this.getChildren().hasNext()){
			super.destroy();
		}
		else setChildrenDirty();
	}


	public Rectangle2D getRealBounds(float scale){
		// The scale argument is unused. The result stays null if updateBounds finds no storage or
		// cannot resolve all four extreme entities.
		if (this.realBounds == null) this.updateBounds();

		return this.realBounds;
	}

	/**
	 * General method to update Bounds and DisplayBounds ( TransformableEntity )
	 */
	public void updateBounds(){
		List realStorages = this.getChildrenByClass(BasicStorage.class, true, true);
		// destroy only removes the group when it has no children at all. Non-storage children keep
		// it alive and just mark it dirty.
		if(realStorages.size() < 1){
			this.destroy();
			return;
		}
		TransformableEntity xMinEnt = MeasurementUtility.getReferenceEntityRelativeToLocalSpace(
				realStorages, MIN_SPEC, 'X', null);
		TransformableEntity xMaxEnt = MeasurementUtility.getReferenceEntityRelativeToLocalSpace(
				realStorages, MAX_SPEC, 'X', null);
		TransformableEntity yMinEnt = MeasurementUtility.getReferenceEntityRelativeToLocalSpace(
				realStorages, MIN_SPEC, 'Y', null);
		TransformableEntity yMaxEnt = MeasurementUtility.getReferenceEntityRelativeToLocalSpace(
				realStorages, MAX_SPEC, 'Y', null);
		if(xMinEnt != null && yMinEnt != null && xMaxEnt != null && yMaxEnt != null){
			// Treats each base point as the centre of its entity. For example, a min entity at
			// x=100 with XDimension 40 gives x=80, and a max entity at x=300 with XDimension 60
			// gives xMax=330. That makes width = 80-330 = -250, stored as 250.
			float x = xMinEnt.getBasePointWorldSpace().x - xMinEnt.getXDimension() / 2.0f;
			float y = yMinEnt.getBasePointWorldSpace().y - yMinEnt.getYDimension() / 2.0f;
			float xMax = xMaxEnt.getBasePointWorldSpace().x + xMaxEnt.getXDimension() / 2.0f;
			float yMax = yMaxEnt.getBasePointWorldSpace().y + yMaxEnt.getYDimension() / 2.0f;

			float width = x - xMax;
			float height = y - yMax;

			this.realBounds = new Rectangle2D.Float(
					xMinEnt.getBasePointWorldSpace().x - xMinEnt.getXDimension() / 2.0f,
					yMinEnt.getBasePointWorldSpace().y - yMinEnt.getYDimension() / 2.0f,
					((width < 0) ? -width : width), 
							((height < 0) ? -height : height));
		}
	}

	/**
	 * Returns the rotation of this group based on its children
	 */
	public float getRotationWorldSpace(){
		// Maps the origin and the unit X point through the first child's matrix, then takes the
		// angle between them and normalizes it.
		Point3f base = new Point3f(0f, 0f, 0f);
		Point3f vector = new Point3f(1f, 0f, 0f);
		this.getChildWorldSpaceMatrix().transform(base);
		this.getChildWorldSpaceMatrix().transform(vector);
		return MathUtilities.normalizeRotation(MathUtilities.calculateRotation(base, vector));
	}

	/**
	 * Returns the world space matrix of the first child, or this entity's own
	 * matrix if the child has none. Destroys the group when it has no children.
	 */
	public Matrix4f getChildWorldSpaceMatrix(){
		Matrix4f toReturn = new Matrix4f();
		Iterator i = this.getChildren();
		if(i.hasNext()) toReturn = ((EntityObject)i.next()).getEntWorldSpaceMatrix(); 
		else this.destroy();
		if(toReturn == null) toReturn = super.getEntWorldSpaceMatrix();
		return toReturn;
	}




	@Override
	public void mirror(Mirror mirror) {
		// Only Mirrorable children are mirrored. The group's own transform is not touched here.
		Iterator clonedChildren = this.getClonedChildren();
		while(clonedChildren.hasNext()){
			EntityObject clonedChild = (EntityObject)clonedChildren.next();
			if(clonedChild instanceof Mirrorable){
				((Mirrorable)clonedChild).mirror(mirror);
			}
		}
	}
}
