package net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a ForgedCommandInvokeable (or of a type it extends or implements) that the
 * other side may call.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ForgedCommandMethod {
}
