/*
 * Exposes a single static broadcaster, created when the class loads, through a static getter.
 */
package com.dalmedex.icebox.icecore.events;

import net.dalmedex.pubsub.BasicBroadcaster;
import net.dalmedex.pubsub.IceBroadcaster;

public class IceBoxEventBroadcaster {
	private static IceBroadcaster iceBoxEventBroadcaster = new BasicBroadcaster(); 
	
	public static IceBroadcaster get() {
		return iceBoxEventBroadcaster;
	}
}
