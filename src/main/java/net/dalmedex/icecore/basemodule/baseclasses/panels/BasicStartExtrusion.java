/*
 * A vertical frame extrusion for the start position that counts as variable-angle whenever its
 * start cut angle is not HALF_PI, and reports a fixed tree index of -10.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.panels.StartExtrusionInterface;

public class BasicStartExtrusion extends BasicFrameVerticalExtrusion implements StartExtrusionInterface {

	public BasicStartExtrusion(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public Object clone() {
		return buildClone(new BasicStartExtrusion(getId(), currentType, currentOption));
	}

	public BasicStartExtrusion buildClone(BasicStartExtrusion e) {
		super.buildClone(e);
		return e;
	}

	public EntityObject frameClone(EntityObject clone) {
		return buildFrameClone(new BasicStartExtrusion(getId(), currentType, currentOption), clone);
	}

	protected boolean isVariableAngle() {
		// Compares with a tolerance of 0.001: a start cut angle within that distance of HALF_PI
		// returns false, and any larger difference returns true.
		if (!MathUtilities.isSameFloat(getStartCutAngle(), HALF_PI, 0.001F))
			return true;
		else
			return false;
	}

	public float getTagDistance(ElevationEntity from) {
		return super.getTagDistance(from);
	}

	public int getTreeIndex() {
		return -10;
	}
}
