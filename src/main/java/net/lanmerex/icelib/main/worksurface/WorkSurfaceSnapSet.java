package net.lanmerex.icelib.main.worksurface;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;

/**
 * Host node placed between a SnapSetEntity and a surface function. It removes itself once it has
 * no children.
 */
public class WorkSurfaceSnapSet extends TypeableEntity implements Hostable {
	/**
	 * @param id       the id that this entity will be known by
	 * @param typeInfo the type that this entity pulls dependent info from
	 */
	public WorkSurfaceSnapSet(String id, TypeObject typeInfo) {
		// Uses the type's default option.
		this(id, typeInfo, typeInfo.getDefaultOption());
	}
	
	/**
	 * @param id			the id that this entity will be known by
	 * @param typeToUse		 the type to pull child oblects from
	 * @param optionToUse    the option to pull defining Attributes from
	 */
	public WorkSurfaceSnapSet(String id, TypeObject typeToUse, OptionObject optionToUse) {
		super(id, typeToUse, optionToUse);
	}

	/**
	 * Obviously only worksurfaces can share this space....
	 */
	public boolean isHost(Snappable snappable1, Snappable snappable2) {
		return snappable1 instanceof Worksurface && snappable2 instanceof Worksurface;
	}
	
	/**
	 * @see Hostable#findHost(Snappable, Snappable)
	 */
	public Hostable findHost(Snappable snappable1, Snappable snappable2) {
		if (isHost(snappable1, snappable2))
			return this;
		// Anything other than two worksurfaces is passed up. The parent must be Hostable or the
		// cast throws.
		return ((Hostable)getParentEntity()).findHost(snappable1, snappable2);
	}

	public void mergeSnappables(Snappable primary, Snappable secondary, boolean allowModify)  {
		// The secondary's snap set is merged into the primary's.
		SnapSetEntity outset = ((EntityObject)primary).getSnapSet();
		SnapSetEntity inset  = ((EntityObject)secondary).getSnapSet();
		outset.mergeSnapSets(inset);
	}

	public Object clone() {
		// The clone keeps this id, the current type and the current option.
		return buildClone(new WorkSurfaceSnapSet(getId(),currentType, currentOption));
	}


	public WorkSurfaceSnapSet buildClone(WorkSurfaceSnapSet clone) {
		super.buildClone(clone);
		return clone;
	}

	/**
	 * Solves the tree and destroys this set when it has no children left.
	 */
	public void solve() {
		super.solve();	
		// Checked after super.solve, so children removed while solving are already gone from the
		// count.
		if (getChildCount() < 1) {
			destroy();
		}
	}

	public Vector getSnappableChildren(){
		Vector list = new Vector();
		// Walks the whole subtree breadth-first, not just direct children, and leaves this set
		// out.
		for (Iterator iter = getBreadthFirstEnumerationIterator(); iter.hasNext();) {
			EntityObject comp = (EntityObject)iter.next();
			if (comp != this && comp instanceof SnappableEntityInterface) {
				list.add((SnappableEntityInterface)comp);
			}
		}
		return list;
	}

	/**
	 * Set all children as modified if we have been.
	 * @param isChanged
	 */
	public void setModified(boolean isChanged) {
		super.setModified(isChanged);
		Iterator i = getChildren();
		while (i.hasNext()) {
			EntityObject entity = (EntityObject)i.next();
			// Only direct children are set here; deeper levels depend on each child's own
			// setModified.
			entity.setModified(isChanged);
		}
	}
	//! special selection entry point for the host, the host automatically selects all its children
	public void setSelected(boolean isSelected, Solution solution) {
		super.setSelected(isSelected, solution);
		for (Iterator i = getChildren(); i.hasNext();) {
			// Every child must be a TypeableEntity or the cast throws.
			TypeableEntity entity = (TypeableEntity)i.next();
			entity.setSelected(isSelected,solution);
		}
	}

}
