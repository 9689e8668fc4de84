/*
 * Handles CMD_ZOOM_TO_2D by queuing a ZoomToInvokeableCommand built from the current solution and
 * the received arguments on the ICE event queue.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ZoomToInvokeable extends AbstractCommandInvokeable {

	@Override
	public String getType() {
		return "CMD_ZOOM_TO_2D";
	}

	@Override
	public void invoke(final MessageData args, MessageData result) throws Exception {
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				new ZoomToInvokeableCommand(IceApp.getCurrentSolution(), args).scheduleExecute(CommandModule.getIceConsole());
			}
		});
		// Success is true on every call, because the reply goes back before the command runs or
		// resolves any host.
		result.putBoolean("Success", true);
	}
}
