/*
 * Passes a Float or a Double to the single-argument ValidationUtilities.getManufacturingDimension
 * and casts the result back, so the output keeps the input's boxed type. A null value returns
 * null, while an Integer or any other type throws.
 */
package net.lanmerex.icelib.report.compare;

import net.lanmerex.utilities.ValidationUtilities;

public class ManufacturingDimensionRoundToWholeValueProcessor implements IceCompareNodeValueProcessor
{
	public ManufacturingDimensionRoundToWholeValueProcessor()
	{
	}

	@Override
	public Object processValue(Object value, IceCompareNodeValueProcessContext context)
	{
		Object newValue = null;
		if (value instanceof Float)
		{
			// The Float is unboxed and widened to double for the call, and the result is then cast
			// to float.
			newValue = (float)ValidationUtilities.getManufacturingDimension(new Double((Float)value).doubleValue());
		}
		else if (value instanceof Double)
		{
			newValue = (double)ValidationUtilities.getManufacturingDimension(((Double) value).doubleValue());
		}
		else if (value == null)
		{
			newValue = null;
		}
		else
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts doubles, not " + value.getClass().getName());
		}

		return newValue;
	}
}
