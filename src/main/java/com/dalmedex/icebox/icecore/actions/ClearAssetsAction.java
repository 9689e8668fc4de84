/*
 * Menu action that, when fired, logs itself and queues a task on the ICE event queue; that task
 * builds a ClearAssetsCommand from the view's command interactor and runs it through the ICE
 * console, waiting for it to finish.
 */
package com.dalmedex.icebox.icecore.actions;

import com.dalmedex.icebox.icecore.commands.ClearAssetsCommand;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

import org.apache.log4j.Logger;

public class ClearAssetsAction extends IceAction {

	private static Logger logger = Logger.getLogger(ClearAssetsAction.class);

	public ClearAssetsAction() {
		super("Clear Assets", null);
	}

	@Override
	public void actionPerformed(final AppView appView) {
		logger.info("Executing action: " + getActionInfo());
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

			@Override
			public void executeTask() {
				ClearAssetsCommand command = new ClearAssetsCommand(appView.getCommandIteractor(), true);

				// The wait blocks the queued task, not the caller of actionPerformed.
				command.scheduleExecuteAndWait(CommandModule.getIceConsole());
			}

		});
	}

}
