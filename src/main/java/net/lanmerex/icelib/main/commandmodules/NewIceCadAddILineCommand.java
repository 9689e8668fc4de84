/*
 * CAD command whose action asks the document listener to handle an ILine.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.inzoom.comjni.ComJniException;

import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

public class NewIceCadAddILineCommand extends NewIceCadCommand
{
	private static Logger logger = Logger.getLogger(NewIceCadAddILineCommand.class);

	public NewIceCadAddILineCommand(ICadIceDocumentListener cadListener, Solution solution, boolean undoable)
	{
		super(cadListener, solution, undoable);
	}
	@Override
	protected boolean doCadAction()
	{	
		// A ComJniException is printed and logged at debug level, then swallowed; the method still
		// returns true.
		try
		{
			cadListener.handleIceILine();
		}
		catch (ComJniException e)
		{
			e.printStackTrace();
			logger.debug("ComJniException: " + e.getMessage(), e);
		}
				
		return true;
	}

}
