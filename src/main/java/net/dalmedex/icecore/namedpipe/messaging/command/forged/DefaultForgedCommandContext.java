/*
 * Hands out a factory that makes forged command targets by reflection, calling each target class's
 * no-argument constructor even when it is not public. A missing constructor, or one that throws,
 * comes back as an InstantiationException that carries the underlying failure as its cause.
 */
package net.dalmedex.icecore.namedpipe.messaging.command.forged;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * How forged command targets are made. The default creates each target with its no-argument
 * constructor; subclasses may create them otherwise.
 */
public class DefaultForgedCommandContext {

	public ForgedCommandInvokeableTargetFactory createForgedCommandInvokeableTargetFactory() {
		return new ForgedCommandInvokeableTargetFactory() {
			public Object createInvokeableTarget(Class<?> tclass) throws IllegalAccessException, InstantiationException {
				try {
					Constructor<?> constructor = tclass.getDeclaredConstructor();
					constructor.setAccessible(true);
					return constructor.newInstance();
				} catch (NoSuchMethodException e) {
					InstantiationException failure = new InstantiationException(tclass.getName() + " has no no-argument constructor");
					failure.initCause(e);
					throw failure;
				} catch (InvocationTargetException e) {
					InstantiationException failure = new InstantiationException("The constructor of " + tclass.getName() + " failed");
					// The cause is set to what the constructor itself threw rather than the
					// InvocationTargetException wrapper, so callers see the real failure.
					failure.initCause(e.getCause());
					throw failure;
				}
			}
		};
	}
}
