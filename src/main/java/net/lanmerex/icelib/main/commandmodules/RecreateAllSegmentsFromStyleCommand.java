/*
 * For each selected wall segment, rebuilds its frame structure from its style and marks it
 * modified. The solution is then solved and model events are fired once. If no wall segment is
 * selected, a cancelled solve is cleaned up instead. `getAction` wraps the command in a menu
 * action that schedules a new command each time it is triggered.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.menus.actions.IceEventAction;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class RecreateAllSegmentsFromStyleCommand extends Command
{

	public RecreateAllSegmentsFromStyleCommand(Solution solution)
	{
		super(solution, true);
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
	 */
	@Override
	protected boolean doAction()
	{
		boolean bSolve = false;
		for (Selectable selectable : solution.getSelectedEntities())
		{
			if (selectable instanceof AbstractWallSegment)
			{
				AbstractWallSegment wallSegment = (AbstractWallSegment)selectable;
				wallSegment.recreateFrameStructure();
				wallSegment.setModified(true);
				bSolve = true;
			}
		}

		if (bSolve)
		{
			solution.solve();
			solution.fireModelEvents();
		}
		else
		{
			this.cleanupForCancelledSolve();
		}
		// The result is false in both cases, after a solve as well as after cleanup.
		return false;
	}

	
	/**
	 * A new command is built on each trigger and scheduled on the shared console, not run
	 * directly.
	 */
	public static AbstractAction getAction(final Solution solution)
	{
		AbstractAction overriddenViewAction = new IceEventAction("Recreate Selected Segments From Styles"){
			private static final long serialVersionUID = 1L;
			public void iceEventActionPerformed(ActionEvent e)
			{
				RecreateAllSegmentsFromStyleCommand recreateAllSegmentsFromStyleCommand = new RecreateAllSegmentsFromStyleCommand(solution);
				recreateAllSegmentsFromStyleCommand.scheduleExecute(CommandModule.getIceConsole());
			}
		};
		return overriddenViewAction;
	}
}
