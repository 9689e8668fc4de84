/*
 * Broadcasts the solution's layer list to clients on each model update and handles "Layer Property
 * Changed" messages. The broadcast goes through PopulateLayersCommandInvoker, which
 * registerInvokers supplies to the service.
 */
package com.dalmedex.icebox.remote.iceremote.components.layers;

import com.dalmedex.icebox.remote.iceremote.components.AbstractICERemoteComponent;
import com.dalmedex.icebox.remote.iceremote.components.layers.messaging.invokeable.LayerPropertyChangedCommandInvokeable;
import com.dalmedex.icebox.remote.iceremote.components.layers.messaging.invoker.PopulateLayersCommandInvoker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

public class LayerEditorComponent extends AbstractICERemoteComponent {

	@Override
	public void update(Solution solution) {
		Ice2DRootNode root = solution.get2DNode();
		List<Ice2DLayerNode> layers = new ArrayList<>();
		try {
			// Children are copied under the read lock, so the broadcast below runs after the lock
			// is released; each child is cast to Ice2DLayerNode, so any other node type throws
			// ClassCastException.
			root.lockReadLock();
			Iterator<?> children = root.getChildren();
			while(children.hasNext()) {
				Object next = children.next();
				layers.add((Ice2DLayerNode)next);
			}
		}
		finally {
			root.unlockReadLock();
		}
		
		try {
			// Relies on registerInvokers having supplied this invoker to the running server; a
			// failed broadcast is only printed.
			getService().getCommand(PopulateLayersCommandInvoker.class).populateLayers(layers);
		} catch (CommandInvokeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public MessageCreateable createInvokeableFor(String type) {
		MessageCreateable retVal = null;
		// Any other type returns null and is left to other components or the service's no-op
		// fallback.
		if( "Layer Property Changed".equals(type) ) {
			retVal = new LayerPropertyChangedCommandInvokeable(this);
		}
		return retVal;
	}

	@Override
	public List<BroadcastCommandInvoker> registerInvokers() {
		List<BroadcastCommandInvoker> retVal = new ArrayList<>();
		retVal.add(new PopulateLayersCommandInvoker());
		return retVal;
	}
}
