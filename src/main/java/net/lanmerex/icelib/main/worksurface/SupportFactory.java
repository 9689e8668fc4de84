package net.lanmerex.icelib.main.worksurface;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;

/**
 * Owns the supports that triggers request. A factory left with no children destroys itself on its
 * next solve.
 */
public abstract class SupportFactory extends TypeableEntity {
	//! the angle by which we allow 2 supports to "be shared" by multiple triggers
	public static final float SHARE_ANGLE = 1.04719755f;

	//! floating point tolerance for floating points that should be equal and aren't necessarily. also possibly a bit excessive, but fine
	public static final float SAME_POINT_TOLERANCE = .35f;
	private String factoryName;

	public abstract Object clone();
	protected abstract SupportEntity createNewSupport(Point3f basePoint, float rotation, SupportTrigger requestingTrigger);
	public abstract SupportEntity getSupport(Point3f basePoint, float rotation, SupportTrigger requestingTrigger);

	public SupportFactory(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		// The factory name starts out as the type's id.
		setFactoryName(type.getId());
	}

	public void solve() {

		// Child types are revalidated only when this factory changed, and always before the base
		// solve.
		if (isModified())
			validateChildTypes();

		super.solve();

		// this factory no longer has any children, so it is useless
		// so it should be destroyed
		if (getChildCount() < 1) {
			destroy();
		}
	}

	/**
	 * Matches supports by world base point in X and Y only, within SAME_POINT_TOLERANCE, so height
	 * is ignored. Returns an empty Vector when nothing matches.
	 */
	public Vector getSupportsAtThisLocation(Point3f basePoint){
		Vector supportList = new Vector();
		SupportEntity support = null;

		for (Iterator iter = getAllSupports(); iter.hasNext();) {
			support = (SupportEntity)iter.next();

			if (MathUtilities.isSameXY(support.getBasePointWorldSpace(), basePoint, SAME_POINT_TOLERANCE))
				supportList.add(support);
		}
		return supportList;
	}


	/**
	 * Iterates a fresh Vector of the SupportEntity children. Other children are skipped, and
	 * removing through this iterator leaves the child list untouched.
	 */
	public Iterator getAllSupports() {
		Vector supportList = new Vector();
		EntityObject child =  null;

		for (Iterator iter = getChildren(); iter.hasNext();) {
			child = (EntityObject)iter.next();

			if (child instanceof SupportEntity)
				supportList.add(child);
		}

		return supportList.iterator();

	}

	/**
	 * Copies this factory's state into the given clone.
	 * @param clone
	 * @return the given clone
	 */
	public SupportFactory buildClone(SupportFactory clone) {
		super.buildClone(clone);
		return clone;
	}

	//!propagate selection down to the children too
	public void setSelected(boolean isSelected, Solution solution) {
		super.setSelected(isSelected,solution);
		// Every child must be a TypeableEntity or the cast throws.
		for (Iterator iter=getChildren(); iter.hasNext();) {
			((TypeableEntity)iter.next()).setSelected(isSelected, solution);
		}

	}

	public String getSupoortFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String name) {
		factoryName = name;
	}
}
