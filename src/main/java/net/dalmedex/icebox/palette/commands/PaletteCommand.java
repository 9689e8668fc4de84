package net.dalmedex.icebox.palette.commands;

import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

abstract public class PaletteCommand {
	/**
	 * Taken once per command when it is constructed, not when it executes.
	 */
	protected final PaletteTree palette = ProductPaletteUtilities.getPaletteTree();

	/**
	 * executes the command.
	 * first calls the {@link #preCommand()}
	 * then calls {@link #doAction()}
	 * then calls {@link #postCommand(boolean)}
	 * //TODO does command pattern needs to handle a failure, like rolling back what was done?
	 * //TODO should undo be included?
	 * //TODO should execute take the palette tree as an argument? //what if we want to selectively apply a command to a node only...
	 *        begs for an origin node... 
	 *        Here we assume that the current palette is the source of the command
	 * //TODO should execute return a boolean or an Exception?
	 * //TODO should Exceptions be handled or thrown?
	 */
	public final void execute() {
		//TODO this block of code needs to take the origin of the command into account
		preCommand();
		// postCommand always gets doAction's result, but an exception thrown here skips
		// postCommand.
		boolean actionSuccessful = doAction();
		//TODO If the palette is asynchronous, we would need a quick way to return to this now.
		postCommand(actionSuccessful);		
	}

	
	/**
	 * The method that has to be defined in each of the extended classes
	 */
	abstract protected void preCommand();
	
	abstract protected boolean doAction();
	
	abstract protected void postCommand(boolean actionSuccessful);
}
