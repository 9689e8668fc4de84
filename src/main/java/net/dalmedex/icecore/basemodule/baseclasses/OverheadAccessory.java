/*
 * Overhead accessory that stamps its parent overhead's width into an option attribute whenever it
 * is modified. solve checks the modified flag first, then lets the superclass solve, then rebuilds
 * the current option. The rebuild writes the width indicator before the superclass option update.
 * Subclasses change only the attribute key.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class OverheadAccessory extends BasicAccessory {

	public OverheadAccessory(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
	}

	@Override
	public Object clone() {
		return buildClone(new OverheadAccessory(getId(), currentType, currentOption));
	}

	@Override
	public void solve() {
		// Read before super.solve so the decision reflects the state on entry, whatever solve does
		// to the flag.
		boolean needToChange = this.isModified();
		super.solve();
		if (needToChange) {
			modifyCurrentOption();
		}
	}

	@Override
	public void modifyCurrentOption() {
		// The indicator attribute is written first, so the option update that follows sees the
		// current width.
		validateIndicators();
		super.modifyCurrentOption();
	}

	protected void validateIndicators() {
		modifyAttributeValue(getKeyForIndicator(), getOverheadWidthForIndicator());
	}

	protected String getKeyForIndicator() {
		return "Overhead_Width";
	}

	protected String getOverheadWidthForIndicator() {
		// Float text form: a width of 48f becomes "48.0".
		return String.valueOf(getOverheadWidth());
	}

	/**dynamically updateable*/
	public float getOverheadWidth() {
		BasicOverhead bo = getParent(BasicOverhead.class);
		if (bo != null) {
			return bo.getOverheadWidth();
		}
		//default - should not be used
		return 48f;
	}
	
}
