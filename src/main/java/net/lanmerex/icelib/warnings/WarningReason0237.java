/*
 * Flags a line whose segment count is above the integer in its MaxSegments attribute, adding a
 * warning that quotes that limit, with the check run between startTimer and stopTimer for this
 * warning ID.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;

public class WarningReason0237 extends WarningReason {

	private static final int WARNING_ID = 237;

	@Override
	protected String getWarningName() {
		return "WarningReason0237";
	}

	@Override
	public boolean allowApplyWarningOnParentTransformable() {
		return false;
	}

	private WarningReason0237(String warningDescription) {
		super(warningDescription, warningDescription);
	}

	public static void addRequiredWarning(BasicSubIlineBase panelSubILine) {
		startTimer(WARNING_ID);
		// Check if the line holds more segments than its type allows
		String maxSegments = panelSubILine.getAttributeValueAsString("MaxSegments");
		// A missing MaxSegments attribute means no limit, so the line is not checked.
		if (maxSegments != null) {
			// Example: MaxSegments "4" with five segments gives 5 > 4 and adds the warning, while
			// exactly four segments does not; a non-numeric value throws NumberFormatException out
			// of this method.
			int i = Integer.parseInt(maxSegments);
			if (panelSubILine.getSegments().size() > i) {
				panelSubILine.addWarning(new WarningReason0237("Maximum segments allowed for this type of panel are " + maxSegments));
			}
		}
		stopTimer(WARNING_ID);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
}
