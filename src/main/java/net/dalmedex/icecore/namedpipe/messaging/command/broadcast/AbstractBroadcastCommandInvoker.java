package net.dalmedex.icecore.namedpipe.messaging.command.broadcast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dalmedex.icecore.namedpipe.messaging.CommandProxy;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.Messageable;
import net.dalmedex.icecore.namedpipe.messaging.Proxy;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Base for broadcast command invokers. Each {@link #createCommand} adds one more service the
 * command reaches; services that closed are dropped. When a response is required, each invocation
 * waits for every service's answer; otherwise it only sends.
 */
public abstract class AbstractBroadcastCommandInvoker implements BroadcastCommandInvoker {

	private final List<CommandProxy> proxies = new CopyOnWriteArrayList<CommandProxy>();
	private volatile boolean responseRequired = true;

	public AbstractBroadcastCommandInvoker() {
	}

	/**
	 * @param responseRequired true (the default) to wait for every service's answer, false to
	 *        send without waiting
	 */
	public void setResponseRequired(boolean responseRequired) {
		this.responseRequired = responseRequired;
	}

	public void createCommand(MessageService<?> messageService) throws MessageException {
		Proxy<?> proxy = messageService.createProxy(this);
		setProxy(proxy);
		((CommandProxy) proxy).sendCreate();
	}

	/**
	 * Adds the proxy of one more service.
	 */
	public void setProxy(Proxy<? extends Messageable> proxy) {
		if (!(proxy instanceof CommandProxy)) {
			throw new IllegalArgumentException("Proxy of wrong type. CommandProxy required, received: "
					+ (proxy == null ? null : proxy.getClass()));
		}
		proxies.add((CommandProxy) proxy);
	}

	/**
	 * Drops the proxies that are no longer open.
	 */
	public void proxyDestroyed() {
		dropClosedProxies();
	}

	/**
	 * @return false: a broadcast invoker is kept by the services it reaches
	 */
	public boolean autoGcClean() {
		return false;
	}

	/**
	 * Invokes the command on every service it was created on.
	 *
	 * @return the answers, one for each service, when a response is required; otherwise empty
	 * @throws CommandInvokeException the first failure, after every other service was invoked
	 */
	protected Collection<MessageData> invoke(MessageData data) throws CommandInvokeException {
		dropClosedProxies();
		List<MessageData> responses = new ArrayList<MessageData>();
		CommandInvokeException failure = null;
		for (CommandProxy proxy : proxies) {
			try {
				if (responseRequired) {
					responses.add(proxy.invoke(data));
				} else {
					proxy.send(data);
				}
			} catch (CommandInvokeException e) {
				if (proxy.isOpen()) {
					if (failure == null) {
						failure = e;
					}
				} else {
					proxies.remove(proxy);
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
		return responses;
	}

	private void dropClosedProxies() {
		for (CommandProxy proxy : proxies) {
			if (!proxy.isOpen()) {
				proxies.remove(proxy);
			}
		}
	}
}
