/*
 * Groups support triggers under a surface shape and lends them the geometry of that shape's
 * worksurface. Named points, rotations, scales and the handside are all fetched from the
 * worksurface reached through the parent SurfaceShape. When the group is modified, solving first
 * copies the handside into a Work_Surf_Handside attribute, then updates the option and validates
 * child types before the normal solve. Trigger children are picked out by instanceof filtering,
 * and solveTriggers runs each of them through two full passes.
 */
package net.lanmerex.icelib.generic;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.worksurface.SupportTrigger;
import net.lanmerex.icelib.main.worksurface.SurfaceShape;
import net.lanmerex.icelib.main.worksurface.Worksurface;

public class TriggerGroup extends TransformableEntity {

	public TriggerGroup(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}
	
	public Object clone() {
		return buildClone(new TriggerGroup(getId(), getCurrentType(), getCurrentOption()));
	}

	/**
	 * Copies base state into the given new instance and returns it; clone uses this to build its
	 * copy.
	 */
	public TriggerGroup buildClone( TriggerGroup source) {
		super.buildClone(source);
		return source;
	}
	
	/**
	 * The option update and child type validation run only when the group is flagged modified,
	 * while super.solve runs on every call.
	 */
	public void solve () {
		
		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}
	
	/**
	 * Indicators are set first so that Work_Surf_Handside is present when the base option update
	 * runs.
	 */
	public void modifyCurrentOption() {
		
		validateIndicators();
		super.modifyCurrentOption();
	}
	
	protected void validateIndicators() {
		
		// copy the worksurface handside into Work_Surf_Handside
		String handside = getHandside();
		// A null handside leaves any earlier Work_Surf_Handside value unchanged.
		if (handside != null) {
			createNewAttribute("Work_Surf_Handside", getHandside());
		}
	}
	
	private String getHandside() {
		return getWorksurface().getHandside();
	}
	
	/**
	 * Named geometry is delegated to the worksurface, so these lookups need getWorksurface to
	 * return non-null.
	 */
	public Point3f getNamedPointLocal(String pointName) {
		return getWorksurface().getNamedPointLocal(pointName);
	}
	
	public Vector3f getNamedRotationLocal(String rotationName) {
		return getWorksurface().getNamedRotationLocal(rotationName);
	}
	
	public Vector3f getNamedScaleLocal(String scaleName) {
		return getWorksurface().getNamedScaleLocal(scaleName);
	}
	
	public boolean contributeGeomCenter() {
		return false;
	}
	
	protected ChildSolver createChildSolver() {
		
		return new ChildSolver(this) {
			protected void solve() {
				// Intentionally empty: children are not solved by the default child solver.
			}
		};
	}
	
	/**
	 * Returns null when the group has no parent, and also when the parent is not a SurfaceShape,
	 * after logging that parent's option id and class.
	 */
	public Worksurface getWorksurface() {
		
		Worksurface retval = null;
		
		try	{
			SurfaceShape surfaceShape = (SurfaceShape)getParentEntity();
			if (surfaceShape != null) {
				retval = surfaceShape.getWorksurface();
			}
		}
		catch (ClassCastException e) {
			System.out.println("Trying to cast " + getParentEntity().getOptionId() + " " + getParentEntity().getClass().getName() + " as SurfaceShape" );
		}
		return retval;
	}
	
	/*
	 * Return an iterator of the trigger children of this group.
	 */
	public Iterator<SupportTrigger> getTriggerIterator() {
		
		Vector<SupportTrigger> triggers = new Vector<SupportTrigger>();
		for (int i=0, c=getChildCount(); i<c; i++) {
			EntityObject child = getChildEntityAt(i);
			if (child instanceof SupportTrigger) {
				triggers.addElement((SupportTrigger)child);
			}
		}
		return triggers.iterator();
	}

	/**
	 * Returns the first trigger whose base point equals the given point exactly in every
	 * component, or null when none matches, so a point that differs by any rounding is not found.
	 */
	public SupportTrigger findTrigger( Point3f point3D ) {
		
		SupportTrigger retval = null;
		
		Vector triggers = getChildTriggers();
		for(int i = 0, size = triggers.size(); i < size; i++) {
			if(((SupportTrigger)triggers.get(i)).getBasePoint3f().equals(point3D)) {
				retval =  (SupportTrigger)triggers.get(i);
				break;
			}
		}
		
		return retval;
	}
	
	public Vector<SupportTrigger> getChildTriggers() {
		
		Vector<SupportTrigger> retval = new Vector<SupportTrigger>();
		Iterator children = getChildren();
		EntityObject child = null;
		
		while(children.hasNext()) {
			child = (EntityObject)children.next();
			if(child instanceof SupportTrigger) {
				retval.add(  (SupportTrigger)child );
			}
		}
		
		return retval;
	}
	
	/**
	 * Unlike getWorksurface, this casts directly and throws ClassCastException when the parent is
	 * not a SurfaceShape.
	 */
	public SurfaceShape getParentSurfaceShape() {
		return (SurfaceShape)getParentEntity();
	}
	
	
	/**
	 * Each pass walks the child list and solves only SupportTrigger children, so a trigger solved
	 * early in the first pass is solved again after its siblings have been. When the worksurface
	 * is selected, each trigger is marked selected too; ws is used unchecked, so the group needs a
	 * SurfaceShape parent that has a worksurface.
	 */
	public void solveTriggers() {
		
		Worksurface ws = getWorksurface();

		// Solve this block of triggers twice
		for (int i=0; i<2; i++) {
			Iterator children = getChildren();
			EntityObject child = null;
			
			while(children.hasNext()) {
				child = (EntityObject)children.next();
				if(child instanceof SupportTrigger) {
					child.solve();
					if (ws.isSelected()) {
						((SupportTrigger)child).setSelected(true);
					}
				}
			}
		}
	}
	
}
