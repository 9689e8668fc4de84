/*
 * Holds a fixed pair of callbacks: a validator that turns any value into a ValidationResult, and a
 * supplier that produces an initial value. It only stores these callbacks and hands them back.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui;

import com.dalmedex.icebox.icecore.libraries.system.validation.ValidationResult;

import java.util.function.Function;
import java.util.function.Supplier;

public class ValueEditHandlers
{
	private final Function<Object, ValidationResult> validator;
	private final Supplier<Object> initializer;
	
	public ValueEditHandlers(Function<Object, ValidationResult> validator, Supplier<Object> initializer)
	{
		this.validator = validator;
		this.initializer = initializer;
	}
	
	public Function<Object, ValidationResult> getValidator()
	{
		return validator;
	}
	
	public Supplier<Object> getInitializer()
	{
		return initializer;
	}
	
}
