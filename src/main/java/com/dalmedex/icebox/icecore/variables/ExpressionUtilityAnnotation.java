/*
 * Runtime-visible method annotation that gives each expression helper a display name, a
 * description and the text to insert for it.
 */
package com.dalmedex.icebox.icecore.variables;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExpressionUtilityAnnotation {
	public abstract String getName();

	public abstract String getDesc();

	public abstract String getInsertion();
}
