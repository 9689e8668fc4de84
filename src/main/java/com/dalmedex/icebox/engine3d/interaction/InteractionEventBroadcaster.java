/*
 * Holds one process-wide broadcaster created when the class loads; every get call returns that
 * same instance, and the private constructor blocks instances.
 */
package com.dalmedex.icebox.engine3d.interaction;

import net.dalmedex.pubsub.BasicBroadcaster;
import net.dalmedex.pubsub.IceBroadcaster;

public final class InteractionEventBroadcaster
{
	private static IceBroadcaster interactionEventBroadcaster;
	
	static
	{
		interactionEventBroadcaster =  new BasicBroadcaster();
	}
	
	private InteractionEventBroadcaster()
	{
		
	}
	
	public static IceBroadcaster get()
	{
		return interactionEventBroadcaster;
	}
}
