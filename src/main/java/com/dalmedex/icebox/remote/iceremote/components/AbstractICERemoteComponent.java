/*
 * Base for the pluggable parts of a remote service. The service binds each part in its
 * constructor, calls update on model changes, asks createInvokeableFor for each incoming message
 * type and collects registerInvokers for broadcasting.
 */
package com.dalmedex.icebox.remote.iceremote.components;

import com.dalmedex.icebox.remote.iceremote.ICERemoteService;

import java.util.List;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;

public abstract class AbstractICERemoteComponent {

	private ICERemoteService service;

	public ICERemoteService getService() {
		return service;
	}

	public void bindTo(ICERemoteService iceRemoteService) {
		this.service = iceRemoteService;
	}

	public abstract void update(Solution solution);

	/**
	 * Return null for a type this component does not handle, so the service tries other components
	 * or its no-op fallback.
	 */
	public abstract MessageCreateable createInvokeableFor(String type);

	public abstract List<BroadcastCommandInvoker> registerInvokers();
}
