package net.dalmedex.icebox.icevision;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;

import net.lanmerex.icecad.Render3D;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icecore.interprocess.IceTalk;

/**
 * Holds the one ICEvision capture action and the IceTalk link it shares. The link is created by
 * the first capture thread and reused by every later capture.
 */
public class CaptureToICEvision {
	// this is the actual thread used to publish to pipe in background while
	// user moves around
	private static ICEvisionCaptureThread publishThread = null;
	protected static final String NAMED_PIPE_STRING1 = "\\\\.\\pipe\\icebox_pipe09";
	protected static final String NAMED_PIPE_STRING2 = "\\\\.\\pipe\\icebox_pipe09toIV";

	private static IceTalk iceTalkLink = null;

	protected static IceTalk getIceTalkLink() {
		return iceTalkLink;
	}

	protected static void setIceTalkLink(IceTalk iceTalkLink) {
		CaptureToICEvision.iceTalkLink = iceTalkLink;
	}

	/**
	 * The action that captures the model and transfers it to the special named pipe for ICEvision to retrieve
	 */
	private static AbstractAction captureInICEvision = new AbstractAction("Capture in ICEvision Cloud") {

		// Synchronized on the action, so two quick clicks cannot both see no live thread and start
		// two captures writing to the same pipe.
		@Override
		public synchronized void actionPerformed(ActionEvent actionEvent) {

			IceRenderClient.autoSetTexturePath();

			// only start a new capture if none is running
			if ((publishThread == null) || ((publishThread != null) && !publishThread.isAlive())) {
				Render3D render3d = Render3D.getInstance();

				// Replaced only once the previous thread has finished, so this action keeps at
				// most one capture running.
				publishThread = new ICEvisionCaptureThread(render3d);
				publishThread.start();

				ProfileBroker profileBroker = ProfileBroker.getProfileBroker();
				// Records when the capture was started, not when it finished; the thread is still
				// running here.
				profileBroker.add("iceVisionCreateTime", new Date());
			}

		}
	};

	/**
	 * Gets the action for pushing captured models to icevision
	 * 
	 * @return ICEvision Action
	 */
	public static AbstractAction getCaptureInICEvisionAction() {
		return captureInICEvision;
	}

}
