/*
 * Base for commands that change a customizable entity shown in an owner window. isCustomizable
 * checks an entity and, when it refuses, tells the user in a dialog. solve drops the stored
 * entity's 2D, 3D and CAD forms, flags it as modified and dirty, then re-solves the whole solution
 * and fires its model events. The entity can be null at construction, so setEntity must supply one
 * before solve runs.
 */
package net.dalmedex.icebox.custom.commands;

import java.awt.Window;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.custom.CustomizableEntity;

public abstract class CustomCommand extends Command {
	
	private final Window owner;
	
	private CustomizableEntity entity;
	
	public CustomCommand(CommandInterator solution, Window owner) {
		// Passes a null entity, so solve cannot run until setEntity is called.
		this(solution, owner, null);
	}
	
	public CustomCommand(CommandInterator solution, Window owner, CustomizableEntity entity) {
		super(solution, true);
		this.entity = entity;
		this.owner = owner;
	}
	
	public final CustomizableEntity getCustomizableEntity() {
		return this.entity;
	}
	
	public final Window getOwner() {
		return this.owner;
	}
	
	public void setEntity(CustomizableEntity entity) {
		this.entity = entity;
	}
	
	/**
	 * Return true if the specified entity is possible to customize, false else
	 * (an information message is shown to the user in that case)
	 */
	public final boolean isCustomizable(CustomizableEntity entity) {
		if(!entity.isCustomizable()) {
        	IceOptionPane.showMessageDialog(this.owner,
        			"The selected part cannot be customized",
        			"Selection Problem",
        			IceOptionPane.INFORMATION_MESSAGE);
        	return false;
        }
		else {
			return true;
		}
	}
	
	public final void solve() {
		// The entity is emptied and flagged before the solution is solved, so the solve and the
		// events that follow see it in its changed state.
		entity.destroy2D();
		entity.destroy3D();
		entity.destroyCad();
		entity.setModified(true);
		entity.setDirty();
		CommandInterator solution = this.getCommandInteractor();
		solution.getSolution().solve();
		// Events fire only after the solve, so listeners see the solved model.
		solution.getSolution().fireModelEvents();
	}
	
}
