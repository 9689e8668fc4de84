/*
 * Converts a Float, Double or Integer to its toString form, so 2.5f becomes "2.5" and 3 becomes
 * "3". A null value returns null, and any other type throws.
 */
package net.lanmerex.icelib.report.compare;

public class NumberToStringValueProcessor implements IceCompareNodeValueProcessor
{
	public Object processValue(Object value, IceCompareNodeValueProcessContext context)
	{
		Object newValue = null;
		if ((value instanceof Float) || (value instanceof Double) || (value instanceof Integer))
		{
			newValue = value.toString();
		}
		else if (value == null)
		{
			newValue = null;
		}
		else
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts numbers, not " + value.getClass().getName());
		}

		return newValue;
	}
}
