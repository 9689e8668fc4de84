package com.dalmedex.icebox.icecore.libraries.system.validation;

import java.util.function.Function;

/**
 * Interface defining a provider of validators
 *
 */
public interface ValueValidatorProvider {

	/**
	 * Returns the {@link Function} that validates a value of an object 
	 * 
	 * @return The {@link Function} that validates a value of an object
	 */
	Function<Object, ValidationResult> getValidator();
}
