/*
 * Resets every report in the solution, marks the solution for a full redraw and fires model
 * events. The caller decides whether the command can be undone.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class ResetReportsCommand
	extends Command
{

	public ResetReportsCommand(Solution solution, boolean doesUndo)
	{
		super(solution, doesUndo);
	}

	protected boolean doAction()
	throws CommandException
	{
		solution.resetAllReports();
		solution.setDirtyForSolutionRedraw();
		solution.fireModelEvents();
		return true;
	}
}
