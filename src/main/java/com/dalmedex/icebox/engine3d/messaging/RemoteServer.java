/*
 * Acts as the server end of a socket message service. Outgoing commands come from a broadcast
 * invoker context bound to the transmitter. A separate context supplies only the texture and mesh
 * response invokers. Lifecycle events go to a server event listener bound to the same transmitter.
 * As with the client, the constructor only builds the service, and nothing runs until start is
 * called.
 */
package com.dalmedex.icebox.engine3d.messaging;

import com.dalmedex.icebox.engine3d.messaging.command.invoker.MeshResponseCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SceneGraphTransmitterBroadcastCommandInvokersContext;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.TextureResponseCommandInvoker;
import com.dalmedex.icebox.icecore.tweaker.TweakerCommandInvoker;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.namedpipe.messaging.BasicMessageServiceServer;
import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceServer;
import net.dalmedex.icecore.namedpipe.messaging.ServerMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

public class RemoteServer extends AbstractRemoteConnection
{
	private final MessageServiceServer server;
	
	public RemoteServer(String serviceName, String host, int port, RemoteSceneGraphTransmitter unigineLibrary) throws MessageException
	{
		ServerMessageServiceContext context = new ServerMessageServiceContext();
		context.setMessageServiceName(serviceName);
		context.setTransportUri("socket:" + host + ":" + port);
		context.setBroadcastCommandInvokersContext(new SceneGraphTransmitterBroadcastCommandInvokersContext(unigineLibrary));
		context.setCommandInvokersContext(new CommandInvokersContext<CommandInvoker>()
		{
			public Iterable<CommandInvoker> createCommandInvokers()
			{
				// Each call builds a fresh set with new instances, so invokers are never shared
				// between calls to this method.
				Set<CommandInvoker> commandInvokers = new HashSet<CommandInvoker>();
				commandInvokers.add(new TextureResponseCommandInvoker());
				commandInvokers.add(new MeshResponseCommandInvoker());
				return commandInvokers;
			}
		});
		
		server = new BasicMessageServiceServer(new SceneGraphTransmitterMessageServiceServerEventListener(unigineLibrary), context, createCreateListener());
	}
	
	public void start()
	{
		server.start();
	}
	
	public void close()
	{
		server.close();
	}
	
	@SuppressWarnings("unchecked")
	public <CmdClass extends CommandInvoker> CmdClass getCommand(Class<CmdClass> commandClass)
	{
		// Goes through the server's broadcast lookup, unlike RemoteClient, which uses its
		// service's plain getCommand.
		return server.getBroadcastCommand(commandClass);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends TweakerCommandInvoker<?>> T getTweakerCommandInvoker(Class<T> commandInvokerClass)
	{
		return server.getForgedBroadcastCommand(commandInvokerClass);
	}
}
