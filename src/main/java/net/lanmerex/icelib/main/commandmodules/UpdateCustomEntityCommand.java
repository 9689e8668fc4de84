/*
 * Gives a custom entity a new key as an undoable command, then solves its solution and fires model
 * events.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.custom.CustomEntity;

import org.apache.log4j.Logger;

public class UpdateCustomEntityCommand extends Command
{
	private static final Logger logger = Logger.getLogger(UpdateCustomEntityCommand.class);
	private CustomEntity customEntity;
	private String newKey;


	public UpdateCustomEntityCommand(CustomEntity customEntity, String newKey)
	{
		// customEntity must be non-null; its solution becomes the command's solution, which
		// doAction solves.
		super(customEntity.getSolution(), true);

		this.customEntity = customEntity;
		this.newKey = newKey;
	}

	protected boolean doAction()
	{

		this.customEntity.updateKey(newKey);
		this.getSolution().solve();
		this.getSolution().fireModelEvents();
		return true;
	}
}
