/*
 * Routes broadcaster messages to two overridable hooks by channel key, casting only after an
 * instanceof check. A message of the wrong type on a known channel is dropped silently, as is any
 * message on another channel. receive is final, so subclasses choose what to handle by overriding
 * the hooks, which do nothing by default.
 */
package com.dalmedex.icebox.engine3d.interaction;

import com.dalmedex.icebox.engine3d.interaction.messages.PointingRayClickMessage;
import com.dalmedex.icebox.engine3d.interaction.messages.PointingRayCoordinatesUpdateMessage;

import net.dalmedex.pubsub.IceSubscriber;

public abstract class InteractionEventReceiver implements IceSubscriber
{

	@Override
	public final void receive(String channelKey, Object message)
	{
		if (channelKey.equals(InteractionEvents.POINTING_RAY_COORDINATES_UPDATE))
		{		
			if(message instanceof PointingRayCoordinatesUpdateMessage)
			{
				onPointingRayCoordinatesUpdateReceived((PointingRayCoordinatesUpdateMessage)message);
			}
		}
		
		if (channelKey.equals(InteractionEvents.POINTING_RAY_CLICK))
		{		
			if(message instanceof PointingRayClickMessage)
			{
				onPointingRayClickReceived((PointingRayClickMessage)message);
			}
		}
	}
	
	protected void onPointingRayCoordinatesUpdateReceived(PointingRayCoordinatesUpdateMessage message)
	{
		
	}
	
	protected void onPointingRayClickReceived(PointingRayClickMessage message)
	{
		
	}
}
