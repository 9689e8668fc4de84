/*
 * Re-solves the whole solution and fires model events, and doAction then returns false to its
 * caller.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;

public class ResolveSolutionCommand
	extends Command
{

	public ResolveSolutionCommand(Solution solution)
	{
		super(solution, true);
	}

	protected boolean doAction()
	{
		solution.reSolveSolution();
		solution.fireModelEvents();
		return false;
	}
}
