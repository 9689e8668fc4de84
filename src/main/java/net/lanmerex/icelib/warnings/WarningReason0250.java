/*
 * Checks a tile against its parent panel: when the parent is a BasicPanel whose height, cut to an
 * int, is not among the tile's possible heights, the tile gets a warning naming the parent's size
 * as width x height.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanel;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;

public class WarningReason0250 extends WarningReason {

	private static int WARNING_ID = 250;

	protected String getWarningName() {
		return "Panel does not exist for size";
	}

	public WarningReason0250(String shortDescription, String longDescription) {
		super(longDescription, shortDescription);
	}

	public static void addRequiredWarning(BasicTile panel) {
		startTimer(WARNING_ID);
		PanelInterface parentPanel = panel.getParentPanel();
		// A tile whose parent is null or is not a BasicPanel is skipped, because instanceof is
		// false in both cases.
		if (parentPanel instanceof BasicPanel) {
			BasicPanel bPanel = (BasicPanel) parentPanel;
			// The cast drops the fraction, so a height of 71.9 is looked up as 71; the int passed
			// to contains is autoboxed to an Integer.
			int panelHeight = (int) bPanel.getHeight();
			int panelWidth = (int) bPanel.getWidth();

			// If panel height is not within possible ones there is a problem
			if (!panel.getPossibleHeights().contains(panelHeight)) {
				panel.addWarning(new WarningReason0250("Panel does not exist for size: " + panelWidth + "x" + panelHeight, "Panel does not exist for size: " + panelWidth + "x" + panelHeight));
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
