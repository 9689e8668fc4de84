/*
 * Links a UI action to the name-position reset. Each time the action fires, it schedules a task on
 * the ICE event queue. That task builds a ResetSelectionAreaNamePositionCommand for the stored
 * solution, runs it through the ICE console and waits for it to finish.
 */
package com.dalmedex.icebox.icecore.areatool.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class ResetSelectionAreaNamePositionAction implements ActionListener {

	private final Solution solution;

	public ResetSelectionAreaNamePositionAction(final Solution solution) {
		this.solution = solution;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The command runs in a queued task, not directly on the thread that delivered the
		// ActionEvent.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("ResetSelectionAreaNamePosition") {
			@Override
			public void executeTask() {
				final ResetSelectionAreaNamePositionCommand autoConfigureCornersCommand = new ResetSelectionAreaNamePositionCommand(
						solution);

				autoConfigureCornersCommand.scheduleExecuteAndWait(CommandModule.getIceConsole());
			}
		});
	}
}
