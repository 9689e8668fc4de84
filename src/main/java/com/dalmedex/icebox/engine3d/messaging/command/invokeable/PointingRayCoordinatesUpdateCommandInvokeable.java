/*
 * Handles POINTING_RAY_COORDINATES_UPDATE by turning the message's point ("P") and direction ("D")
 * float arrays into a PointingRayCoordinatesUpdateMessage and publishing it under "Pointing Ray
 * Coordinates Updated".
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.interaction.InteractionEventBroadcaster;
import com.dalmedex.icebox.engine3d.interaction.messages.PointingRayCoordinatesUpdateMessage;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class PointingRayCoordinatesUpdateCommandInvokeable extends AbstractCommandInvokeable
{
	public static final String TYPE = "POINTING_RAY_COORDINATES_UPDATE";

	@Override
	public void invoke(MessageData inputs, MessageData outputs) throws Exception
	{
		float[] ptfPointing = inputs.getFloatArray("P");
		float[] vecDirection = inputs.getFloatArray("D");
		// Floats are widened to doubles, and an array shorter than three throws
		// ArrayIndexOutOfBoundsException; nothing is queued, so subscribers run on the calling
		// thread.
		PointingRayCoordinatesUpdateMessage message = new PointingRayCoordinatesUpdateMessage(new Point3d(ptfPointing[0], ptfPointing[1], ptfPointing[2]), new Vector3d(vecDirection[0], vecDirection[1], vecDirection[2]));
		InteractionEventBroadcaster.get().publish("Pointing Ray Coordinates Updated", message);
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
