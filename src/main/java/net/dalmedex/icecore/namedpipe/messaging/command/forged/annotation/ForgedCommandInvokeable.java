package net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class the other side may create by name, as the receiver of the calls of a
 * ForgedCommandInvoker. Its methods marked ForgedCommandMethod are run for the calls; it is found
 * in the forged command packages of a client message service and created with a
 * ForgedCommandInvokeableTargetFactory.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgedCommandInvokeable {

	/** The command type the other side sends. */
	String name();
}
