package net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field sent when its object travels as a forged command argument. Other fields keep
 * their default value on the receiving side.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ForgedComplexElement {
}
