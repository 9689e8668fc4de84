/*
 * Undoable command tied to an inner extrusion set; doAction reports success only when a set was
 * supplied and does nothing else with it.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicInnerExtrusionSet;

/**
 * MoveInnerExtrusionCommand - Move an inner extrusion set
 * 
 */
public class MoveInnerExtrusionCommand extends Command
{

	private BasicInnerExtrusionSet extSet;

	public MoveInnerExtrusionCommand(Solution solution)
	{
		super(solution, true);
	}

	public MoveInnerExtrusionCommand(Solution solution, boolean undoable)
	{
		super(solution, undoable);
	}

	public MoveInnerExtrusionCommand(CommandInterator interator, boolean undoable)
	{
		super(interator, undoable);
	}

	public MoveInnerExtrusionCommand(Solution solution, boolean undoable,
	                                 BasicInnerExtrusionSet extSet)
	{
		super(solution, undoable);
		this.extSet = extSet;
	}

	/**
	 * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
	 */
	@Override
	protected boolean doAction()
	{
		// Only the four-argument constructor sets extSet, so commands built with the other
		// constructors always return false here.
		if (extSet != null)
		{
			return true;
		}
		return false;
	}

}
