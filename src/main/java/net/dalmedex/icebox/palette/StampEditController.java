package net.dalmedex.icebox.palette;

import net.lanmerex.appviews.CommandInterator;

/**
 * 
 * Description: Defines the interface necessary for an object to interact with the
 * GuiComponentManager.
 */
public interface StampEditController
{
	/**
	 * Runs the edit command for the named stamp through the given command interator.
	 */
	public void executeEditStampCommand(String stampName, CommandInterator commandInterator);
}
