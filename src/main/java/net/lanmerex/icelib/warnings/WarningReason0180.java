/*
 * Raises warning 180 when a panel, frame or tile reports an invalid size. Each overload builds its
 * own text from the entity's dimensions.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicFrame;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;

public class WarningReason0180 extends WarningReason {
	private static final int WARNING_ID = 180;

	private WarningReason0180(String reason, String struck_out_reason) {
		super(struck_out_reason, reason);
	}

	public WarningLevel getWarningLevel() {
		return WarningReason.UNDEFINED;
	}

	public int getWarningNumber() {
		return WARNING_ID;
	}

	protected String getWarningName() {
		return "Invalid panel width";
	}

	public static void addRequiredWarning(BasicPanel panel) {
		startTimer(WARNING_ID);
		if (!panel.isSizeValid()) {
			// The extra message is appended directly after the height with no separator, so any
			// spacing must come from getExtraMessage.
			final String reason = "Panel does not exist for size: " + panel.getWidth() + " X " + panel.getHeight() + panel.getExtraMessage();
			panel.addWarning(new WarningReason0180(reason, reason));
		}
		stopTimer(WARNING_ID);
	}

	public static void addRequiredWarning(BasicFrame frame) {
		startTimer(WARNING_ID);
		if (!frame.isSizeValid()) {
			// Frames report height through getYDimension rather than getHeight.
			final String reason = "Frame does not exist for size: " + frame.getWidth() + " X " + frame.getYDimension() + frame.getExtraMessage();
			frame.addWarning(new WarningReason0180(reason, reason));
		}
		stopTimer(WARNING_ID);
	}

	public static void addRequiredWarning(BasicTile tile) {
		startTimer(WARNING_ID);
		if (!tile.isSizeValid()) {
			// Rounds the width half up to a whole number for non-negative values, for example 35.6
			// becomes 36 and 35.4 becomes 35.
			int width = (int) (tile.getWidth() + .5f);
			// Keeps one decimal place, for example 29.97 gives 299.7, which rounds to 300 and is
			// shown as 30.0.
			float height = (float) Math.round(tile.getHeight() * 10) / 10f;
			final String reason = "Tile does not exist for size: " + width + " X " + height;
			tile.addWarning(new WarningReason0180(reason, reason));
		}
		stopTimer(WARNING_ID);
	}
}
