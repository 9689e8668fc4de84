package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * The receiving side of a command: created when the other side creates a command proxy of its
 * type, and run for each invocation.
 */
public abstract class AbstractCommandInvokeable implements MessageCreateable {

	private Proxy<? extends Messageable> proxy;

	/**
	 * Runs one invocation.
	 *
	 * @param data the data sent with the invocation, empty when none was sent
	 * @param returnData the data sent back to the invoker; empty unless filled here
	 * @throws Exception sent back to the invoker, where it becomes a CommandInvokeException
	 */
	public abstract void invoke(MessageData data, MessageData returnData) throws Exception;

	public void setProxy(Proxy<? extends Messageable> proxy) {
		this.proxy = proxy;
	}

	/**
	 * Does nothing: the command is simply no longer invoked.
	 */
	public void proxyDestroyed() {
	}

	/**
	 * @return false: a command created for the other side is kept until the other side destroys it
	 */
	public boolean autoGcClean() {
		return false;
	}
}
