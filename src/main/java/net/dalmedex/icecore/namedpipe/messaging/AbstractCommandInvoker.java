package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

/**
 * Base for command invokers bound to one message service. Subclasses send with
 * <code>getProxy().invoke(data)</code>, which waits for the other side's answer.
 * <p>
 * An invoker made with automatic gc cleaning is held weakly by the services it was created on:
 * once the program no longer references it, its command is destroyed on the other side.
 * Invokers a service creates from its own command invokers context are kept by that service.
 */
public abstract class AbstractCommandInvoker implements CommandInvoker {

	private final boolean autoGcClean;
	private volatile CommandProxy proxy;

	/**
	 * Creates an invoker without automatic gc cleaning.
	 */
	public AbstractCommandInvoker() {
		this(false);
	}

	/**
	 * @param autoGcClean whether the command is destroyed on the other side once this invoker is
	 *        no longer referenced
	 */
	public AbstractCommandInvoker(boolean autoGcClean) {
		this.autoGcClean = autoGcClean;
	}

	public void createCommand(MessageService<?> messageService) throws MessageException {
		Proxy<AbstractCommandInvoker> newProxy = messageService.createProxy(this);
		setProxy(newProxy);
		proxy.sendCreate();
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

	public boolean autoGcClean() {
		return autoGcClean;
	}
}
