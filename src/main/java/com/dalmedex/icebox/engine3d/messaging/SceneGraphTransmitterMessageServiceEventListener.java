/*
 * Turns message service lifecycle events into calls on the transmitter. A started service reports
 * a new client, an impending close marks the transmitter closed, and a crash both marks it closed
 * and asks SceneGraphTransmitter to close the server. A normal close only asks for the server
 * close without setting the flag itself. The starting event and the service passed to
 * setMessageService are ignored.
 */
package com.dalmedex.icebox.engine3d.messaging;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;

public class SceneGraphTransmitterMessageServiceEventListener implements MessageServiceEventListener
{
	private final RemoteSceneGraphTransmitter remoteUnigineLibrary;
	
	public SceneGraphTransmitterMessageServiceEventListener(RemoteSceneGraphTransmitter remoteUnigineLibrary)
	{
		this.remoteUnigineLibrary = remoteUnigineLibrary;
	}
	
	@Override
	public void messageServiceClosed()
	{
		SceneGraphTransmitter.requestServerClose();
	}
	
	@Override
	public void messageServiceCrashed()
	{
		remoteUnigineLibrary.setClosed(true);
		SceneGraphTransmitter.requestServerClose();
	}
	
	@Override
	public void messageServiceStarted()
	{
		remoteUnigineLibrary.newClientConnected();
	}
	
	@Override
	public void messageServiceStarting()
	{
		
	}
	
	@Override
	public void messageServiceWillClose()
	{
		remoteUnigineLibrary.setClosed(true);
	}
	
	@Override
	public void setMessageService(MessageService<?> messageService)
	{
		
	}
}
