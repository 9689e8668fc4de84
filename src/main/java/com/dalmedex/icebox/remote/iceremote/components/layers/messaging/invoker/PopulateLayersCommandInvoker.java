/*
 * Sends the state of a list of layer nodes as one flat broadcast message. Each layer adds four
 * entries whose keys are its layer id, an underscore and a property suffix. A comma-joined "IDS"
 * entry lists the ids in iteration order, so a receiver can rebuild every per-layer key.
 */
package com.dalmedex.icebox.remote.iceremote.components.layers.messaging.invoker;

import java.util.Iterator;
import java.util.List;

import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.AbstractBroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class PopulateLayersCommandInvoker extends AbstractBroadcastCommandInvoker {

	public static final String TYPE = "Populate Layers";

	private static final String VISIBLE_KEY = "VISIBLE";
	private static final String LOCKED_KEY = "LOCKED";
	private static final String LOCATION_KEY = "LOCATION";
	private static final String TRANSPARENCY_KEY = "TRANSPARENCY";

	public void populateLayers(List<Ice2DLayerNode> layerNodes) throws CommandInvokeException {

		MessageData message = new MessageData();

		StringBuilder idBuilder = new StringBuilder();

		// Iterate through current layer nodes.
		for (Iterator<Ice2DLayerNode> iterator = layerNodes.iterator(); iterator.hasNext();) {
			// Get current layer node.
			Ice2DLayerNode currentNode = iterator.next();

			idBuilder.append(currentNode.getLayerId());
			// A comma is appended only when another layer follows, so layers a, b and c give
			// "a,b,c", and an empty list gives an empty string.
			if (iterator.hasNext()) {
				idBuilder.append(',');
			}

			// Populate node data.
			message.putBoolean(currentNode.getLayerId() + "_" + VISIBLE_KEY,
					currentNode.isVisible());
			// With a layer id of L2, this key becomes "L2_LOCKED".
			message.putBoolean(currentNode.getLayerId() + "_" + LOCKED_KEY,
					currentNode.isLocked());
			message.putInt(currentNode.getLayerId() + "_" + LOCATION_KEY,
					currentNode.getLayerLocation());
			message.putFloat(currentNode.getLayerId() + "_" + TRANSPARENCY_KEY,
					currentNode.getTransparency3D());
		}

		message.putString("IDS", idBuilder.toString());

		// The message is broadcast even for an empty list, in which case it carries only an empty
		// IDS entry.
		invoke(message);
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
