/*
 * Opens the attribute explorer for the solution's selected entities, modal or not, over the given
 * window. The static method lets the same action be run without building a command.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Window;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.AttributeExplorer;

/**
 * Properies(Explorer) Command
 */

public class PropertiesCommand extends Command {

	private Window parentFrame;

	private boolean isModal = false;
	public static String version = "$Revision$";

	public PropertiesCommand(CommandInterator hander, Window parentFrame,
			boolean isModal) {
		super(hander,false);
		this.parentFrame = parentFrame;
		this.isModal = isModal;
	}

	/**
	 * Explorer or Properties
	 */
	public boolean doAction() {
		// Invoke explorer for selected
		return propertiesDoCommand(solution, parentFrame, isModal);
	}

	/**
	 * Returns true even when nothing is selected; in that case no explorer is opened.
	 */
	public static boolean propertiesDoCommand(Solution solution,
			Window parentFrame, boolean isModal) {

		// Invoke attribute explorer.
		if (solution.getSelectedEntities().size() > 0) {
			AttributeExplorer.invoke(solution.getSelectedEntities(), parentFrame, isModal);
		}
		return true;

	}
	
	
}
