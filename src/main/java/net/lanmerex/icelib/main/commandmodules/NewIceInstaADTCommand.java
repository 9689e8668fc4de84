package net.lanmerex.icelib.main.commandmodules;

import jcw.AecXArchBase.AecWall;

import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.Solution;

/**
 * 
 * NewIceInstaADTCommand - Command used as a placeholder for cad events
 * 
 */

public class NewIceInstaADTCommand extends NewIceCadCommand
{

	public NewIceInstaADTCommand(ICadIceDocumentListener cadListener, Solution solution, boolean undoable)
	{
		super(cadListener, solution, undoable);
	}

	@Override
	boolean doCadAction()
	{
		instaADTDoAction(cadListener, solution);
		
		return true;
	}
	
	/**
	 * Processes each selected ADT wall into the solution.
	 * 
	 * @param cadListener listener providing the selected ADTs
	 * @param solution the solution to update
	 */
	public static void instaADTDoAction(ICadIceDocumentListener cadListener, Solution solution)
	{
		Object o;
		
		// Selected objects are handled one at a time in the order the controller returns them.
		for (Object selectedObj : cadListener.getDocController().getSelectedADTs())
		{
			o = selectedObj;

			// Any selected object that is not an AecWall is skipped without notice.
			if (o instanceof AecWall)
			{
				CommandModuleWork.instaADTWall((AecWall) o, solution);
			}
		}
	}
}
