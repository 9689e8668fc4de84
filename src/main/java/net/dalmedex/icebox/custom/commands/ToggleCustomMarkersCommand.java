/*
 * Command that shows or hides a customizable entity's markers: doAction passes the stored flag to
 * the entity, marks it dirty and fires the solution's model events.
 */
package net.dalmedex.icebox.custom.commands;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.custom.CustomizableEntity;

public class ToggleCustomMarkersCommand extends Command {
	
	private CustomizableEntity customEntity;

	private boolean toggle;

	public ToggleCustomMarkersCommand(Solution solution, boolean toggle, CustomizableEntity customEntity) {
		super(solution, false);
		this.toggle = toggle;
		this.customEntity = customEntity;
	}

	@Override
	protected boolean doAction() throws CommandException {
		customEntity.toggleEntityMarkers(toggle);
		// Marked dirty before the events fire, so listeners see the entity as changed.
		customEntity.setDirty();
		getSolution().fireModelEvents();
		return false;
	}	

}
