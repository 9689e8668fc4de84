package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.Solution;

/**
 * 
 * NewIceCadCommand - Command used as a placeholder for cad events
 * 
 */

public abstract class NewIceCadCommand extends Command
{

	protected ICadIceDocumentListener cadListener;

	public NewIceCadCommand(ICadIceDocumentListener cadListener, Solution solution, boolean undoable)
	{
		super(cadListener, undoable);
		this.cadListener = cadListener;
	}

	/**
	 * Resets the undo count and runs the cad action.
	 */
	@Override
	protected boolean doAction()
	{
		// The undo count restarts at zero before every cad action.
		cadListener.setUndosSoFar(0);

		// The cad action result is ignored; doAction always returns true.
		doCadAction();

		return true;
	}

	abstract boolean doCadAction();

}
