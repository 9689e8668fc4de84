package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

/**
 * The width indicator of OverheadAccessory, stored under Sliding_Rail_Length instead.
 */
public class OverheadSlidingRail extends OverheadAccessory {

	public OverheadSlidingRail(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
	}

	@Override
	public Object clone() {
		return buildClone(new OverheadSlidingRail(getId(), currentType, currentOption));
	}
	@Override
	protected String getKeyForIndicator() {
		return "Sliding_Rail_Length";
	}
	
}
