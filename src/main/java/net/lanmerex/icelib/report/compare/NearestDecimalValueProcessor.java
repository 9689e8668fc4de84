/*
 * Rounds a Float or a Double to the nearest multiple of the configured decimal. It works on the
 * magnitude and then restores the sign, so halves round away from zero. A null value returns null,
 * while an Integer or any other type throws.
 */
package net.lanmerex.icelib.report.compare;

public class NearestDecimalValueProcessor implements IceCompareNodeValueProcessor
{
	/**
	 * Must be non-null and positive: processValue dereferences it, and a zero step makes the
	 * remainder NaN.
	 */
	private Double decimal;

	public NearestDecimalValueProcessor(Double decimal)
	{
		this.decimal = decimal;
	}

	private Double doubleToNearestDecimal(Double value, Double roundTo)
	{
		if (value == null)
		{
			return null;
		}

		// Example with roundTo 0.1: for -2.37 the sign is -1 and the magnitude is 2.37. The
		// remainder is about 0.07, which is at least 0.05, so the magnitude becomes about 2.4 and
		// -2.4 is returned, subject to binary floating-point error.
		Double sign = value < 0 ? -1d : 1d;
		Double rounded = sign * value;
		Double remainder = rounded % roundTo;
		if (remainder >= roundTo/2d)
		{
			rounded = rounded + roundTo - remainder;
		}
		else
		{
			rounded = rounded - remainder;
		}
		return sign * rounded;
	}

	private Float floatToNearestDecimal(Float value, Float roundTo)
	{
		if (value == null)
		{
			return null;
		}

		Float sign = value < 0 ? -1f : 1f;
		Float rounded = sign * value;
		Float remainder = rounded % roundTo;
		if (remainder >= roundTo / 2f)
		{
			rounded = rounded + roundTo - remainder;
		}
		else
		{
			rounded = rounded - remainder;
		}

		return sign * rounded;
	}

	@Override
	public Object processValue(Object value, IceCompareNodeValueProcessContext context)
	{
		Object newValue = null;
		if (value == null)
		{
			newValue = null;
		}
		else if (value instanceof Float)
		{
			newValue = floatToNearestDecimal((Float)value, decimal.floatValue());
		}
		else if (value instanceof Double)
		{
			newValue = doubleToNearestDecimal((Double)value, decimal);
		}
		else
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts floats and doubles, not " + value.getClass().getName());
		}

		return newValue;
	}
}
