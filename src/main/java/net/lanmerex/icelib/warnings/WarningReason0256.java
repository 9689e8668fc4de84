/*
 * Always adds an electrical-solution failure warning to the given cable solver and marks it dirty,
 * checking no condition, so the caller decides when the calculation has failed.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;

public class WarningReason0256 extends WarningReason {

	private static final int WARNING_ID = 256;

	@Override
	protected String getWarningName() {
		return "Could Not Calculate Electrical Solution - Try reconfiguring your electrical product";
	}

	private WarningReason0256(String shortDescription, String longDescription) {
		super(longDescription, shortDescription);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}

	public static void addRequiredWarning(BasicElectricalEuroUnionCableSolver sol) {
		startTimer(WARNING_ID);
		// The first argument is the short description and the second is the long one; the
		// constructor hands them to the superclass as long first, then short.
		sol.addWarning(new WarningReason0256("Ice could not calculate the electrical solution - Try reconfiguring your electrical product", "Try reconfiguring your electrical product"));
		sol.setDirty();
		stopTimer(WARNING_ID);
	}
}
