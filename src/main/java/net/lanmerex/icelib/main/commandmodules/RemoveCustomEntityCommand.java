/*
 * Destroys one custom entity and fires model events. If the entity belonged to a library, the
 * library is marked modified and the solution is re-solved.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;

public class RemoveCustomEntityCommand
	extends Command
{

	private CustomEntity	customEntity;

	public RemoveCustomEntityCommand(CustomEntity entity)
	{
		super(entity.getSolution(), true);
		this.customEntity = entity;
	}

	/**
	 * When getSolution() is null the command returns false without touching the entity.
	 */
	protected boolean doAction()
	{

		// nothing to do once the solution has been shut down
		if (getSolution() == null)
		{
			return false;
		}

		// The library is fetched before destroy, so it is still known when it is flagged modified
		// afterwards.
		CustomLibrary library = customEntity.getCustomLibrary();
		customEntity.destroy();
		if (library != null)
		{
			library.setModified(true);
			getSolution().solve();
		}
		getSolution().fireModelEvents();
		return true;
	}
}
