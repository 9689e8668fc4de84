/*
 * Non-undoable CAD command that saves the listener's document to a DWG file under the given file
 * name.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.Solution;

/**
 * 
 * NewIceCadSaveCommand - Command that saves the cad document into a DWG file
 * 
 */

public class NewIceCadSaveCommand extends NewIceCadCommand
{

	String fileName = null;
	
	public NewIceCadSaveCommand(ICadIceDocumentListener cadListener, Solution solution, String fileName)
	{
		super(cadListener, solution, false);
		this.fileName = fileName; 
	}

	@Override
	boolean doCadAction()
	{
		// The name is passed through unchanged; doCadAction returns true whatever the save does.
		cadListener.getDocController().saveIntoDWG(fileName);
		
		return true;
	}
}
