/*
 * Queues a task on the ICE event queue that holds the solution's read lock and pauses video
 * playback for every selected KingMakerCustomItem on every registered transmitter avenue, keyed by
 * the item's unique id.
 */
package com.dalmedex.icebox.icecore.actions;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class PauseVideoPlaybackAction extends AbstractAction {
	private long entityId;
	private Solution solution;

	public PauseVideoPlaybackAction(Solution solution, long entityId) {
		super("Pause Video");
		this.solution = solution;
		this.entityId = entityId;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The selection is read when the queued task runs, not when the action fires.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

			@Override
			public void executeTask() {
				try {
					solution.getReadLock();

					for (Selectable o : solution.getSelectedEntities()) {
						if(o instanceof KingMakerCustomItem) {
							for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
								avenue.pauseVideoPlayback(((KingMakerCustomItem) o).getUniqueId());
							}
						}
					}
				} finally {
					// Released in finally so an exception from an avenue does not leave the read
					// lock held.
					solution.releaseReadLock();
				}
			}

		});
	}
}
