/*
 * Sends a RESET_COMP_BACK command carrying one component id under the COMP_ID key. Each call to
 * resetCompositeSubtractionBackground builds a fresh MessageData and invokes once.
 */
package com.dalmedex.icebox.engine3d.messaging;

import com.dalmedex.icebox.engine3d.messaging.command.invoker.AbstractSceneGraphTransmitterCommandInvoker;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ResetCompositeSubtractionBackgroundCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker
{
	private static final String TYPE = "RESET_COMP_BACK";
	
	public ResetCompositeSubtractionBackgroundCommandInvoker(RemoteSceneGraphTransmitter remoteUnigineLibrary)
	{
		super(remoteUnigineLibrary, false, TYPE);
	}
	
	public void resetCompositeSubtractionBackground(String cadComponentId)
	{
		MessageData messageData = new MessageData();
		messageData.putString("COMP_ID", cadComponentId);
		invoke(messageData);
	}
}
