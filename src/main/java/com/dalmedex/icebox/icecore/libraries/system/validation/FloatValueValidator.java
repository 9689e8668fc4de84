package com.dalmedex.icebox.icecore.libraries.system.validation;

import java.util.function.Function;

import net.lanmerex.utilities.MathUtilities;

/**
 * Both bounds are inclusive: with 0 and 10, the values 0 and 10 pass and 10.5 fails. A value that
 * parseFloat turns into null is reported as an invalid number.
 */
public class FloatValueValidator implements Function<Object, ValidationResult>{

	private static final ValidationResult INVALID_NUMBER_RESULT = new ValidationResult(false, "Invalid number");
	
	private final float minValue;
	
	private final float maxValue;
	
	/**
	 * Creates the new instance of the {@link FloatValueValidator} class with the specified minimum and maximum values
	 * 
	 * @param minValue The minimun value
	 * @param maxValue The maximum value
	 */
	public FloatValueValidator(float minValue, float maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	
	@Override
	public ValidationResult apply(Object value) {
		Float floatValue = MathUtilities.parseFloat(value);
		// Shared result, returned for every value that cannot be parsed.
		ValidationResult ret = INVALID_NUMBER_RESULT;
		if(floatValue != null) {
			if(floatValue < this.minValue) {
				ret = new ValidationResult(false, "The value is smaller than " + this.minValue);
			} else if(floatValue > this.maxValue) {
				ret = new ValidationResult(false, "The value is greater than " + this.maxValue);
			} else {
				ret = ValidationResult.VALID;
			}
		}
		return ret;
	}

}
