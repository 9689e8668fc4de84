/*
 * Applies one layer's new visibility, lock, location and transparency from an incoming message to
 * the matching 2D layer node. It then brings the solution's 3D layer flag and the 3D view's
 * transparency in line and asks the view to render. All node changes happen under the root 2D
 * node's write lock. Only after that lock is released is a command queued on the event queue to
 * re-solve the solution and fire model events.
 */
package com.dalmedex.icebox.remote.iceremote.components.layers.messaging.invokeable;

import com.dalmedex.icebox.remote.iceremote.components.layers.LayerEditorComponent;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class LayerPropertyChangedCommandInvokeable extends AbstractCommandInvokeable {

	/**
	 * Message type string that identifies this invokeable; getType returns it.
	 */
	public static final String TYPE = "Layer Property Changed";
	
	/** The layers executor. */
	private LayerEditorComponent layersExecutor;

	public LayerPropertyChangedCommandInvokeable(LayerEditorComponent layersExecutor) {
		this.layersExecutor = layersExecutor;
	}

	@Override
	public void invoke(MessageData message, MessageData responseMessage) throws Exception {
		// Load solution from ICE Box.
		final Solution solution = IceBoxApp.getCurrentSolution();

		// Get the root 2D node.
		final Ice2DRootNode node = solution.get2DNode();

		// Apply the changed properties from the message to the layer node.
		try {
			// The finally block releases the write lock even if the lookup or a setter throws, so
			// later writers are not blocked.
			node.lockWriteLock();

			String id = message.getString("ID");
			// The message's ID must name a layer in the root node, because the result is
			// dereferenced at once.
			Ice2DLayerNode layerNode = node.getLayerNode(id);
			layerNode.setVisible(message.getBoolean("VISIBLE"));
			layerNode.setLocked(message.getBoolean("LOCKED"));
			layerNode.setLayerLocation(message.getInt("LOCATION"));
			layerNode.setTransparency3D(message.getFloat("TRANSPARENCY"));

			// Visibility is read back after the setters have run, so the 3D layer flag becomes 1
			// for a visible layer and 0 otherwise. Transparency is pushed to the 3D view only in
			// the visible case.
			if (layerNode.isVisible3D()) {
				solution.set3DLayer(layerNode.getLayerId(), 1);
				ControlView3D.update3DTransparency(layerNode.getLayerId(), layerNode.getTransparency3D());
			} else {
				solution.set3DLayer(layerNode.getLayerId(), 0);
			}
			// The render request is made in both branches, so hiding a layer also redraws the
			// view.
			ControlView3D.setNeedToRender();

		} finally {
			node.unlockWriteLock();
		}

		// Solve and fire solution modified events.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				// Wrapping the solve in a Command on the event queue keeps it out of this method
				// and outside the write lock. The solution is captured from the final local above.
				new Command(solution, true) {
					@Override
					protected boolean doAction() throws CommandException {
						getSolution().solve();
						getSolution().fireModelEvents();
						return true;
					}
				}.scheduleExecute(CommandModule.getIceConsole());
			}
		});

	}

	@Override
	public String getType() {
		return TYPE;
	}

}
