/*
 * Gives an intersection that always uses the BasicWorksurfacePanelMixIntersectionType and never
 * treats walls or line items as breaking at it, while worksurface breaking is left to
 * BasicIntersection. All four constructors pass straight to BasicIntersection. clone builds a new
 * instance from the id, current type and current option, then finishes it through buildClone.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;

public class DeskIntegrationIntersection extends BasicIntersection {
	/** {@inheritDoc} */
	public DeskIntegrationIntersection(
			String idIn,
			TypeObject type,
			OptionObject option) {
		super(idIn, type, option);
	}

	/** {@inheritDoc} */
	public DeskIntegrationIntersection(
			String idIn,
			TypeObject intersectionTypeObject,
			OptionObject optionObject,
			Point3f basePointIn) {
		super(idIn, intersectionTypeObject, optionObject, basePointIn);
	}

	/** {@inheritDoc} */
	public DeskIntegrationIntersection(
			Point3f basePointIn,
			TypeObject type,
			OptionObject option,
			int interval) {
		super(basePointIn, type, option, interval);
	}

	/** {@inheritDoc} */
	public DeskIntegrationIntersection(
			Point3f basePointIn,
			TypeObject type,
			int interval) {
		super(basePointIn, type, interval);
	}

	/** {@inheritDoc} */
	public DeskIntegrationIntersection buildClone(DeskIntegrationIntersection that) {
		super.buildClone(that);
		return that;
	}

	/** {@inheritDoc} */
	public Object clone() {
		// Only the id, type and option reach the constructor here, so any other state of the copy
		// comes from buildClone.
		DeskIntegrationIntersection cm = new DeskIntegrationIntersection(getId(), currentType, currentOption);
		return buildClone(cm);
	}

	// ===============================================
	// Overrides
	// ===============================================
	/** {@inheritDoc} */
	@Override
	protected TypeObject generateTypeObjectByIntersectionType(int nArms) {
		// nArms is ignored, so an intersection with three arms gets the same type as one with
		// four.
		TypeObject typeTypeObject = Solution.typeObjectByName("BasicWorksurfacePanelMixIntersectionType");
		return typeTypeObject;
	}

	/** {@inheritDoc} */
	protected boolean isBreakingIntersection(
			Attribute lineItemOption,
			IntersectionArmInterface arm2) {
		// Returns false for every option and arm, so no line item is ever split at this
		// intersection.
		return false;
	}

	/** {@inheritDoc} */
	public boolean wallShouldBreak(ILineInterface currentLine) {
		// Walls crossing this intersection stay whole, whatever the line is.
		return false;
	}

	/** {@inheritDoc} */
	public boolean worksurfacesShouldBreak(ILineSide lineSide, ILineInterface targetedLine) {
		// Gives the same result as BasicIntersection, so worksurfaces still break here by the
		// parent's rules.
		return super.worksurfacesShouldBreak(lineSide, targetedLine);
	}
}
