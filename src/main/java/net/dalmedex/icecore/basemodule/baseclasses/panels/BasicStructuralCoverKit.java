/*
 * A cover-kit entity that, when modified, copies its nearest ancestor segment's desired length
 * into Panel_Width_Indicator as the first step of modifyCurrentOption, then validates child types
 * before the normal solve. Its geometric center sits at half its Y and Z dimensions with X at
 * zero.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;

public class BasicStructuralCoverKit extends TransformableEntity {
	public BasicStructuralCoverKit(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public Object clone() {
		return buildClone(new BasicStructuralCoverKit(getId(), currentType, currentOption));
	}

	public BasicStructuralCoverKit buildClone(BasicStructuralCoverKit e) {
		super.buildClone(e);
		return e;
	}

	public BasicStructuralCoverKit buildClone2(BasicStructuralCoverKit e) {
		super.buildClone2(e);
		return e;
	}

	public EntityObject frameClone(EntityObject clone) {
		return buildFrameClone(new BasicStructuralCoverKit(getId(), currentType, currentOption), clone);
	}

	public EntityObject buildFrameClone(BasicStructuralCoverKit e, EntityObject clone) {
		super.buildFrameClone(e, clone);
		return e;
	}

	public void solve() {
		if (isModified()) {
			// modifyCurrentOption is overridden to refresh the indicator first, so both the
			// indicator update and the option update happen only for a modified kit.
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}

	// width indicator follows the segment's desired length
	protected void validateIndicators() {
		// Nothing changes when no segment ancestor exists or the segment has no desired-length
		// attribute; the value is passed on as its string form.
		BasicSegment seg = getSegment();
		if (seg != null) {
			Attribute desiredWidth = seg.getDesiredSegmentLengthAttribute();
			if (desiredWidth != null) {
				applyChangesForAttribute("Panel_Width_Indicator", desiredWidth.getValueAsString());
			}
		}
	}

	public void modifyCurrentOption() {
		validateIndicators();
		super.modifyCurrentOption();
	}

	public BasicSegment getSegment() {
		BasicSegment seg = null;
		EntityObject parent = getParentEntity();
		// Returns the nearest BasicSegment ancestor at any depth, or null when the chain ends
		// without one.
		while (parent != null) {
			if (parent instanceof BasicSegment) {
				return (BasicSegment) parent;
			} else
				parent = parent.getParentEntity();
		}
		return seg;
	}

	protected void calculateGeometricCenter() {
		// X stays at 0; for example Y 80 and Z 2 give a center of (0, 40, 1).
		setGeometricCenterPointLocal(new Point3f(0, getYDimension() / 2f, getZDimension() / 2f));
	}
}
