/*
 * Clears the custom image file on every selected entity that supports custom images, then
 * re-solves the whole solution and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Window;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.custom.CustomImageTexturable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class RemoveCustomImageCommand
	extends Command
{

	public RemoveCustomImageCommand(CommandInterator commandInterator, Window parent)
	{
		super(commandInterator, true);
	}

	protected boolean doAction()
	{
		for (Selectable selectable : solution.getSelectedEntities())
		{
			if (selectable instanceof CustomImageTexturable)
			{
				CustomImageTexturable textuarable = (CustomImageTexturable)selectable;
				textuarable.setCustomImageFile(null);
			}
		}
		// The re-solve runs once after all images are cleared. It runs even when no selected
		// entity supports custom images, and the command still returns true.
		solution.reSolveSolution();
		solution.fireModelEvents();
		return true;
	}
}
