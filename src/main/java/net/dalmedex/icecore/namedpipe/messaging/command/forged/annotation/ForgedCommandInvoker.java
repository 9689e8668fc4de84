package net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose calls are sent as a command: each call becomes one invocation of the
 * command of the given name on the other side, which runs the same-named method of its
 * ForgedCommandInvokeable. A synchronous invoker waits for each call to be run there; a
 * non-synchronous one returns as soon as the call is sent.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgedCommandInvoker {

	/** The command type the other side creates. */
	String name();

	/** Whether a call waits until the other side ran it. */
	boolean synchronous() default true;
}
