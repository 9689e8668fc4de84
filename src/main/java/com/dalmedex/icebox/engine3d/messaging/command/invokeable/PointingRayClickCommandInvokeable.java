/*
 * Handles POINTING_RAY_CLICK by turning the message's point ("P") and direction ("D") float arrays
 * into a PointingRayClickMessage and publishing it under "Pointing Ray Clicked".
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.interaction.InteractionEventBroadcaster;
import com.dalmedex.icebox.engine3d.interaction.messages.PointingRayClickMessage;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class PointingRayClickCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "POINTING_RAY_CLICK";

	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception
	{
		float[] ptfPointing = inputs.getFloatArray("P");
		float[] vecDirection = inputs.getFloatArray("D");
		// Only the first three elements of each array are read, and a shorter array throws
		// ArrayIndexOutOfBoundsException; publishing happens on the calling thread, not the ICE
		// event queue.
		PointingRayClickMessage message = new PointingRayClickMessage(new Point3d(ptfPointing[0], ptfPointing[1], ptfPointing[2]), new Vector3d(vecDirection[0], vecDirection[1], vecDirection[2]));
		InteractionEventBroadcaster.get().publish("Pointing Ray Clicked", message);
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
