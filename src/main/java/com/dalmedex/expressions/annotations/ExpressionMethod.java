package com.dalmedex.expressions.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method without parameters whose result is the value of an expression variable:
 * an expression evaluated for an object can use the name given here, and reading it calls the
 * method on that object.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExpressionMethod {
	/** The variable name used in expressions. */
	String usageName();
}
