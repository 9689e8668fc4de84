/*
 * Overhead accessory whose width indicator goes to "Back_Stop_Width" instead of "Overhead_Width".
 * Solving and option updates otherwise follow OverheadAccessory unchanged.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class OverheadBackStop extends OverheadAccessory {

	public OverheadBackStop(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
	}

	@Override
	public Object clone() {
		return buildClone(new OverheadBackStop(getId(), currentType, currentOption));
	}

	@Override
	protected String getKeyForIndicator() {
		return "Back_Stop_Width";
	}
	
}
