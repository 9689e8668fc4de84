package com.dalmedex.icebox.remote;

import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.remote.iceremote.ICERemoteService;
import com.dalmedex.icebox.remote.iceremote.ICERemoteService.Name;
import com.dalmedex.icebox.remote.iceremote.components.macro.RemoteControlComponent;
import com.dalmedex.icebox.remote.iceremote.components.powerpoint.PowerPointDisplayComponent;

import java.util.HashMap;
import java.util.Map;

import net.dalmedex.pubsub.IceSubscriber;

public class RemoteServices {

	private static final Map<ICERemoteService.Name, ICERemoteService> SERVICES = new HashMap<>();
	static {
		SERVICES.put(Name.REMOTE_CONTROL, new ICERemoteService(Name.REMOTE_CONTROL,"0.0.0.0", 23603, new RemoteControlComponent(), new PowerPointDisplayComponent()));
	}
	
	/**
	 * Must run before the "ICE Started" event is published, or these handlers never start the
	 * services.
	 */
	public static void registerForIceBoxEvents() {
		IceBoxEventBroadcaster.get().subscribe("ICE Started", new StartRemoteServicesHandler());
		IceBoxEventBroadcaster.get().subscribe("ICE Closing", new StopRemoteServicesHandler());
	}

	private static void startRemoteServices() {
		for(ICERemoteService service : SERVICES.values()) {
			service.start();
		}
	}

	private static void stopRemoteServices() {
		for(ICERemoteService service : SERVICES.values()) {
			service.stop();
		}
	}
	
	/**
	 * Returns null for any name without an entry; only REMOTE_CONTROL is registered, so
	 * LAYER_EDITOR yields null.
	 */
	public static ICERemoteService getRemoteService(Name remoteControl) {
		return SERVICES.get(remoteControl);
	}
	
	private static class StopRemoteServicesHandler implements IceSubscriber {
		@Override
		public void receive(String eventName, Object eventData) {
			stopRemoteServices();
		}
	}
	
	private static class StartRemoteServicesHandler implements IceSubscriber {
		@Override
		public void receive(String eventName, Object eventData) {
			startRemoteServices();
		}
	}
	
}
