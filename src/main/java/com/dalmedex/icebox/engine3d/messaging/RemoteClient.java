/*
 * Acts as the client end of a socket message service and exposes its command invokers. The
 * constructor only builds the service, binding both its command invokers and its lifecycle events
 * to the given transmitter. Nothing runs until start is called, and close shuts the service down.
 */
package com.dalmedex.icebox.engine3d.messaging;

import com.dalmedex.icebox.engine3d.messaging.command.invoker.SceneGraphTransmitterCommandInvokersContext;
import com.dalmedex.icebox.icecore.tweaker.TweakerCommandInvoker;

import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

public class RemoteClient extends AbstractRemoteConnection
{
	private final MessageService<?> client;
	
	public RemoteClient(String serviceName, String host, int port, RemoteSceneGraphTransmitter unigineLibrary) throws MessageException
	{
		ClientMessageServiceContext context = new ClientMessageServiceContext();
		context.setMessageServiceName(serviceName);
		// For example, host "localhost" and port 5000 give the transport URI
		// "socket:localhost:5000".
		context.setTransportUri("socket:" + host + ":" + port);
		context.setCommandInvokersContext(new SceneGraphTransmitterCommandInvokersContext(unigineLibrary));
		
		client = new ClientMessageService(new SceneGraphTransmitterMessageServiceEventListener(unigineLibrary), context, createCreateListener());
	}
	
	public void start() throws MessageException
	{
		client.start();
	}
	
	public void close()
	{
		client.close();
	}
	
	/**
	 * The service is held as MessageService<?>, so the lookup result is cast to the requested
	 * class without a type check.
	 */
	@SuppressWarnings("unchecked")
	public <CmdClass extends CommandInvoker> CmdClass getCommand(Class<CmdClass> commandClass)
	{
		return client.getCommand(commandClass);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends TweakerCommandInvoker<?>> T getTweakerCommandInvoker(Class<T> commandInvokerClass)
	{
		return client.getForgedCommand(commandInvokerClass);
	}
}
