package net.dalmedex.icecore.namedpipe.messaging.command.forged;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.AbstractBroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * The broadcast invoker behind a forged invoker interface on a server: each call of the interface
 * is sent to every connected client. A synchronous call waits for all of them and returns the
 * first client's result.
 *
 * @param <T> the forged invoker interface
 */
public class ForgedBroadcastCommandSender<T> extends AbstractBroadcastCommandInvoker implements InvocationHandler {

	private final Class<T> invokerInterface;
	private final String type;
	private final T forgedInvoker;

	public ForgedBroadcastCommandSender(Class<T> invokerInterface) {
		ForgedCommandInvoker annotation = ForgedCalls.invokerAnnotation(invokerInterface);
		this.invokerInterface = invokerInterface;
		this.type = annotation.name();
		setResponseRequired(annotation.synchronous());
		this.forgedInvoker = invokerInterface.cast(java.lang.reflect.Proxy.newProxyInstance(
				invokerInterface.getClassLoader(), new Class<?>[] { invokerInterface }, this));
	}

	/**
	 * @return the object implementing the interface, whose calls are broadcast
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
				"Forged broadcast " + invokerInterface.getSimpleName() + " (" + type + ")");
		if (objectAnswer != null) {
			return objectAnswer;
		}
		MessageData call = ForgedCalls.encodeCall(method, args == null ? new Object[0] : args);
		Collection<MessageData> responses;
		try {
			responses = invoke(call);
		} catch (CommandInvokeException e) {
			throw new IllegalStateException("Forged broadcast command " + type + "." + method.getName() + " failed", e);
		}
		Iterator<MessageData> first = responses.iterator();
		return ForgedCalls.decodeResult(method, first.hasNext() ? first.next() : null);
	}
}
