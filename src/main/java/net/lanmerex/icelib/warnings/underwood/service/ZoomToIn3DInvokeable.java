/*
 * Handles CMD_ZOOM_TO_3D. When the 3D renderer is open, the warning hosts named by
 * warning_host_unique_ids are resolved on the calling thread, and a 3D zoom to them is queued on
 * the ICE event queue.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ZoomToIn3DInvokeable extends AbstractCommandInvokeable {

	@Override
	public String getType() {
		return "CMD_ZOOM_TO_3D";
	}

	@Override
	public void invoke(MessageData args, MessageData result) throws Exception {
		if (Render3D.isOpen()) {
			final Collection<TransformableEntity> hosts = ReviewBoardUtilities.getWarningHostsFromUniqueIDs(args.getLongArray("warning_host_unique_ids"));
			if (hosts != null && hosts.size() > 0) {
				Collection<IceViews.ICE_VIEW> views = new Vector<>();
				views.add(IceViews.ICE_VIEW.ICE_2D_VIEW);
				ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
					@Override
					public void executeTask() {
						IceBoxApp.getMainPanel().zoomToIn3D.zoomToEntities(hosts);
					}
				});
			}
		}
		// Success reports only whether the 3D renderer is open at reply time; it is true even when
		// no host matched and before the queued zoom runs.
		result.putBoolean("Success", Render3D.isOpen());
	}
}
