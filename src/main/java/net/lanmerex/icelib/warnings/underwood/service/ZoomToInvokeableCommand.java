/*
 * Command that resolves the warning hosts listed in warning_host_unique_ids of its message. When
 * any are found, it queues a ShowEntityInAllViewsCommand on the ICE event queue. Hosts are looked
 * up when doAction runs, against the solution that is current at that moment.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.icelib.main.commandmodules.ShowEntityInAllViewsCommand;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ZoomToInvokeableCommand extends Command {

	private MessageData messageData;

	public ZoomToInvokeableCommand(Solution solution, MessageData messageData) {
		super(solution, true);
		this.messageData = messageData;
	}

	@Override
	protected boolean doAction() throws CommandException {
		final Collection<TransformableEntity> hosts = ReviewBoardUtilities.getWarningHostsFromUniqueIDs(messageData.getLongArray("warning_host_unique_ids"));
		if (hosts != null && hosts.size() > 0) {
			final Collection<IceViews.ICE_VIEW> views = new Vector<>();
			views.add(IceViews.ICE_VIEW.ICE_2D_VIEW);
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
				@Override
				public void executeTask() {
					// The view list passed here contains only ICE_2D_VIEW.
					new ShowEntityInAllViewsCommand(IceApp.getCurrentSolution(), (Collection) hosts, (AppView) IceBoxApp.getMainPanel(), (Collection) views, true).scheduleExecute(CommandModule.getIceConsole());
				}
			});
		}
		// Returns false whether or not hosts were found; any real work happens later in the queued
		// command.
		return false;
	}
}
