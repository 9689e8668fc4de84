package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;

/**
 * Settings shared by client and server message services.
 * <p>
 * The transport URI names where the service connects or listens:
 * <ul>
 * <li><code>socket:HOST:PORT</code> - a TCP socket, for example <code>socket:127.0.0.1:11000</code>;</li>
 * <li><code>pipe:NAME</code> (or a Windows pipe path <code>\\.\pipe\NAME</code>) - a local pipe: a
 * Unix-domain socket named after NAME in the folder of the <code>icecore.pipe.dir</code> system
 * property, by default <code>icecore-pipes</code> in the temporary folder.</li>
 * </ul>
 * Both ends check the service name when they connect, and refuse a peer of another name.
 */
public abstract class MessageServiceContext {

	private String transportUri;
	private String messageServiceName;
	private CommandInvokersContext<? extends CommandInvoker> commandInvokersContext;

	public String getTransportUri() {
		return transportUri;
	}

	public void setTransportUri(String transportUri) {
		this.transportUri = transportUri;
	}

	public String getMessageServiceName() {
		return messageServiceName;
	}

	public void setMessageServiceName(String messageServiceName) {
		this.messageServiceName = messageServiceName;
	}

	/**
	 * @return what supplies the invokers created on each connection, or null for none
	 */
	public CommandInvokersContext<? extends CommandInvoker> getCommandInvokersContext() {
		return commandInvokersContext;
	}

	public void setCommandInvokersContext(CommandInvokersContext<? extends CommandInvoker> commandInvokersContext) {
		this.commandInvokersContext = commandInvokersContext;
	}
}
