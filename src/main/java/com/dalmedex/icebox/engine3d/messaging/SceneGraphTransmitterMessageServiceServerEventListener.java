/*
 * Server-side listener for the named-pipe message service. Each new client connection gets its own
 * SceneGraphTransmitterMessageServiceEventListener, and all of them share the one
 * RemoteSceneGraphTransmitter passed to the constructor. A failure of the server itself and the
 * server closing both ask SceneGraphTransmitter to close the server, while readiness and a single
 * client's failed connection are ignored.
 */
package com.dalmedex.icebox.engine3d.messaging;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceServerEventListener;

public class SceneGraphTransmitterMessageServiceServerEventListener implements MessageServiceServerEventListener
{
	private final RemoteSceneGraphTransmitter remoteUnigineLibrary;
	
	
	public SceneGraphTransmitterMessageServiceServerEventListener(RemoteSceneGraphTransmitter remoteUnigineLibrary)
	{
		this.remoteUnigineLibrary = remoteUnigineLibrary;
	}

	@Override
	public MessageServiceEventListener getEventListenerForNewConnection()
	{
		// A fresh listener is made for every connection, so no per-connection state leaks between
		// clients.
		return new SceneGraphTransmitterMessageServiceEventListener(this.remoteUnigineLibrary);
	}

	@Override
	public void serverReadyForConnections()
	{
		// DO NOTHING
	}

	@Override
	public void serverConnectionFailed(Throwable throwable)
	{
		SceneGraphTransmitter.requestServerClose();
	}

	@Override
	public void newClientConnectionFailed(Throwable throwable)
	{
		// DO NOTHING
	}

	@Override
	public void serverClosed()
	{
		SceneGraphTransmitter.requestServerClose();
	}
}
