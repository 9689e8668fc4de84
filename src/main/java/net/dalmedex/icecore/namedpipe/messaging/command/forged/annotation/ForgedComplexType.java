package net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose objects travel as forged command arguments, field by field: the fields
 * marked ForgedComplexElement, in the class and in its superclasses, are sent; the receiving side
 * builds the object with its no-argument constructor.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgedComplexType {
}
