package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

/**
 * Base for command invokers bound to one message service. Subclasses send with
 * <code>getProxy().invoke(data)</code>.
 * <p>
 * An asynchronous command may be run by the other side as soon as it arrives, beside other
 * commands; a synchronous one is run there in the order the invocations arrive, after the data
 * messages sent before it. Either way the invoking thread waits for the answer.
 */
public abstract class AbstractCommandInvoker implements CommandInvoker {

	private final boolean async;
	private volatile CommandProxy proxy;

	/**
	 * Creates a synchronous invoker.
	 */
	public AbstractCommandInvoker() {
		this(false);
	}

	public AbstractCommandInvoker(boolean async) {
		this.async = async;
	}

	public void createCommand(MessageService<?> messageService) throws MessageException {
		Proxy<AbstractCommandInvoker> newProxy = messageService.createProxy(this);
		setProxy(newProxy);
		proxy.sendCreate(async);
	}

	public void setProxy(Proxy<? extends Messageable> proxy) {
		if (!(proxy instanceof CommandProxy)) {
			throw new IllegalArgumentException("Proxy of wrong type. CommandProxy required, received: "
					+ (proxy == null ? null : proxy.getClass()));
		}
		this.proxy = (CommandProxy) proxy;
	}

	/**
	 * @return the proxy the command is invoked through, or null before {@link #createCommand}
	 */
	protected CommandProxy getProxy() {
		return proxy;
	}

	/**
	 * Does nothing: the next invocation reports that the proxy is gone.
	 */
	public void proxyDestroyed() {
	}
}
