package net.dalmedex.icecore.namedpipe.messaging.command.forged;

/**
 * Creates the object that runs the calls of a forged command, from its class annotated with
 * {@link net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandInvokeable}.
 */
public interface ForgedCommandInvokeableTargetFactory {

	Object createInvokeableTarget(Class<?> tclass) throws IllegalAccessException, InstantiationException;
}
