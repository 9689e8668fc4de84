package net.lanmerex.icelib.main.commandmodules;

import java.awt.Window;

import net.lanmerex.appviews.CommandInterator;

/**
 * Passes the current solution and parent window to CommandModuleWork to change options, and always
 * reports success.
 */
public class ChangeOptionsCommand extends Command
{
	private Window parentFrame;
	public static String version = "$Revision: 14187 $";

	/**
	 * Constructor for the ChangeOptionsCommand object
	 * 
	 * @param _commandIteractor
	 *            The command interactor running this command
	 * @param _parentFrame
	 *            The parent window for the options change
	 */
	public ChangeOptionsCommand(CommandInterator _commandIteractor, Window _parentFrame)
	{
		super(_commandIteractor, false);
		parentFrame = _parentFrame;
	}

	@Override
	public boolean doAction()
	{		
		CommandModuleWork.changeOptionsDoCommand(solution, parentFrame, false);

		return true;
	}
}
