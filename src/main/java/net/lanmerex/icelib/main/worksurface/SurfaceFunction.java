package net.lanmerex.icelib.main.worksurface;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;

/**
 * A worksurface function is an entity that represents the function of a work surface.
 */
public abstract class SurfaceFunction extends TypeableEntity {
	public SurfaceFunction(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public abstract SnapSetEntity getSnapSet();
	
	/**
	 * Copies this function's state into the given clone.
	 * @param clone
	 * @return the given clone
	 */
	public SurfaceFunction buildClone(SurfaceFunction clone) {
		super.buildClone(clone);
		return clone;
	}

	public abstract Object clone();

	public void solve() {

		if (isModified()) {
			// Done only when modified, and before the base solve.
			modifyCurrentOption();
			validateChildTypes();
		}

		super.solve();
	}

	/**
	 * Convenience method for obtaining the worksurface that this surface function houses.
	 */
	public Worksurface getWorkSurface() {
		// Null when there is no shape or the shape holds no worksurface.
		Worksurface workSurface = null;
		SurfaceShape shape = getSurfaceShape();
		if (shape != null) {
			workSurface = shape.getWorksurface();
		}
		return workSurface;
	}

	/**
	 * The first SurfaceShape child wins; null when there is none.
	 */
	public SurfaceShape getSurfaceShape() {
		SurfaceShape surfaceShape = null;
		for (Iterator iter = getChildren(); iter.hasNext();) {
			Object tempObj = iter.next();
			if (tempObj instanceof SurfaceShape) {
				surfaceShape = (SurfaceShape)tempObj;
				break;
			}
		}

		return surfaceShape;
	}


	/**
	 * Returns the existing snap set, or creates a new one holding a worksurface snap set that holds this function.
	 * @param normHostName - type name of the snap set that is created
	 * @param hostName     - type name of the worksurface snap set that is created
	 */
	protected SnapSetEntity getSnapSet(String normHostName, String hostName) {
		SnapSetEntity snapSet = null;
		SnapSetEntity superSnapSet = super.getSnapSet();
		// With no snap set yet, builds the chain SnapSetEntity, then WorkSurfaceSnapSet, then this
		// function. Each is added as a child of the one before.
		if (superSnapSet == null)
		{
			snapSet = new SnapSetEntity("SnapSetEntity", Solution.typeObjectByName(normHostName));
			WorkSurfaceSnapSet host =  new WorkSurfaceSnapSet("WorkSurfaceSet", Solution.typeObjectByName(hostName));
			snapSet.addToTree(host);
			host.addToTree(this);
		}
		else
		{
			snapSet = superSnapSet;
		}
		return snapSet;
	}

	//! propagate the selection down to the surface
	public void setSelected(boolean isSelected, Solution solution) {
		super.setSelected(isSelected, solution);
		SurfaceShape shape = getSurfaceShape();
		if (shape != null)
			shape.setSelected(isSelected, solution);
	}

	/**
	 * We need a special case for tree insertion because a SnapSetEntity must be the parent of this WorksurfaceFunction
	 * @param solution
	 */
	public void addToSolution(Solution solution) {
		SnapSetEntity snapSet = getSnapSet();
		// The snap set goes into the tree at index -1, not this function, which comes along as its
		// descendant.
		solution.addToTree(snapSet, -1);
		// Marked modified so the new chain gets solved.
		snapSet.setModified(true);
	}

	public void addToCutSolution(Vector operateList, Vector solutions, Solution type, boolean removeIntersected) {
		SurfaceShape shape = getSurfaceShape();
		// Only the shape is removed; the function itself stays in the list.
		if (operateList.contains(shape))
			operateList.remove(shape);
	}
}
