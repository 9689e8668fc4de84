/*
 * CAD command that first tells the listener the command does not affect the ICE model, then
 * handles its erased and resolving maps in that order.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.Solution;

/**
 * 
 * NewIceCadEventCommand - Command used as a placeholder for cad events
 * 
 */

public class NewIceCadEventCommand extends NewIceCadCommand
{

	public NewIceCadEventCommand(ICadIceDocumentListener cadListener, Solution solution, boolean undoable)
	{
		super(cadListener, solution, undoable);
	}

	@Override
	boolean doCadAction()
	{
		cadListener.setCommandAffectsIce(false);
		cadListener.handleErasedMap();
		cadListener.handleResolvingMap();
		
		return true;
	}
}
