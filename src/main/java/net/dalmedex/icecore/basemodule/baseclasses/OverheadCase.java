/*
 * Overhead accessory whose width indicator goes to "Overhead_Case_Width" instead of
 * "Overhead_Width". Cloning and solving otherwise follow OverheadAccessory.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class OverheadCase extends OverheadAccessory {

	public OverheadCase(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
	}

	@Override
	public Object clone() {
		return buildClone(new OverheadCase(getId(), currentType, currentOption));
	}

	@Override
	protected String getKeyForIndicator() {
		return "Overhead_Case_Width";
	}
	
}
