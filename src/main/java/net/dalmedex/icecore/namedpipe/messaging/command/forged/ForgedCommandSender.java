package net.dalmedex.icecore.namedpipe.messaging.command.forged;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * The command invoker behind a forged invoker interface on one message service: each call of the
 * interface is sent as one invocation of the command named by the interface's
 * {@link ForgedCommandInvoker} annotation. The service keeps the sender it made.
 *
 * @param <T> the forged invoker interface
 */
public class ForgedCommandSender<T> extends AbstractCommandInvoker implements InvocationHandler {

	private final Class<T> invokerInterface;
	private final String type;
	private final boolean synchronous;
	private final T forgedInvoker;

	public ForgedCommandSender(Class<T> invokerInterface) {
		super(false);
		ForgedCommandInvoker annotation = ForgedCalls.invokerAnnotation(invokerInterface);
		this.invokerInterface = invokerInterface;
		this.type = annotation.name();
		this.synchronous = annotation.synchronous();
		this.forgedInvoker = invokerInterface.cast(java.lang.reflect.Proxy.newProxyInstance(
				invokerInterface.getClassLoader(), new Class<?>[] { invokerInterface }, this));
	}

	/**
	 * @return the object implementing the interface, whose calls are sent
	 */
	public T getForgedInvoker() {
		return forgedInvoker;
	}

	@Override
	public String getType() {
		return type;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object objectAnswer = ForgedCalls.objectMethod(proxy, method, args,
				"Forged " + invokerInterface.getSimpleName() + " (" + type + ")");
		if (objectAnswer != null) {
			return objectAnswer;
		}
		MessageData call = ForgedCalls.encodeCall(method, args == null ? new Object[0] : args);
		if (getProxy() == null) {
			throw new IllegalStateException("Forged command " + type + " was not created on a message service");
		}
		try {
			if (synchronous) {
				return ForgedCalls.decodeResult(method, getProxy().invoke(call));
			}
			getProxy().send(call);
			return ForgedCalls.decodeResult(method, null);
		} catch (CommandInvokeException e) {
			throw new IllegalStateException("Forged command " + type + "." + method.getName() + " failed", e);
		}
	}
}
