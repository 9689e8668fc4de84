package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.Solution;

/**
 * 
 * NewIceCadPropertiesCommand - not meant to be executed as a command.
 * 
 */

public class NewIceCadPropertiesCommand extends NewIceCadCommand
{

	public NewIceCadPropertiesCommand(ICadIceDocumentListener cadListener, Solution solution, boolean undoable)
	{
		super(cadListener, solution, undoable);
	}

	@Override
	boolean doCadAction()
	{
		// This command should never be executed
		System.err.println("THIS COMMAND SHOULDN'T BE CALLED!!!");
		// Prints the calling stack to standard error to show who ran it; the command still returns
		// true.
		Thread.dumpStack();
		
		return true;
	}
}
