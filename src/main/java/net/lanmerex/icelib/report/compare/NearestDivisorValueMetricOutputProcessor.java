/*
 * Passes a numeric value to MeasurementUtility.parseUnitToDecimalMetric with two zero arguments
 * and the configured divisor, and returns that result unchanged. A null value returns null, and
 * any type other than Float, Double or Integer throws.
 */
package net.lanmerex.icelib.report.compare;

import net.lanmerex.utilities.MeasurementUtility;

public class NearestDivisorValueMetricOutputProcessor implements IceCompareNodeValueProcessor
{
	private int divisor;

	public NearestDivisorValueMetricOutputProcessor(int divisor)
	{
		this.divisor = divisor;
	}

	public Object processValue(Object value, IceCompareNodeValueProcessContext context)
	{
		Object newValue = null;
		if (value == null)
		{
			newValue = null;
		}
		else if (value instanceof Float)
		{
			// A Float reaches the utility as a float, while a Double or an Integer reaches it as a
			// double.
			newValue = MeasurementUtility.parseUnitToDecimalMetric(((Float)value).floatValue(), 0, 0, divisor);
		}
		else if (value instanceof Double)
		{
			newValue = MeasurementUtility.parseUnitToDecimalMetric(((Double)value).doubleValue(), 0, 0, divisor);
		}
		else if (value instanceof Integer)
		{
			newValue = MeasurementUtility.parseUnitToDecimalMetric(((Integer)value).doubleValue(), 0, 0, divisor);
		}
		else
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts floats, doubles and integers not " + value.getClass().getName());
		}

		return newValue;
	}

}
