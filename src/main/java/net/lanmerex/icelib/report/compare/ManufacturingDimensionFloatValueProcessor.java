/*
 * Passes a numeric value, together with the configured nearestMMRounding, to
 * ValidationUtilities.getManufacturingDimension and works in float throughout. A Float, Double or
 * Integer input is converted to float first. A null value returns null, and any other type throws
 * IllegalArgumentException.
 */
package net.lanmerex.icelib.report.compare;

import net.lanmerex.utilities.ValidationUtilities;

public class ManufacturingDimensionFloatValueProcessor implements IceCompareNodeValueProcessor
{
	private float nearestMMRounding;

	public ManufacturingDimensionFloatValueProcessor(float nearestMMRounding)
	{
		this.nearestMMRounding = nearestMMRounding;
	}

	@Override
	public Object processValue(Object value, IceCompareNodeValueProcessContext context)
	{
		Object newValue = null;
		if (value instanceof Float)
		{
			newValue = ValidationUtilities.getManufacturingDimension(((Float) value).floatValue(), nearestMMRounding);
		}
		else if (value instanceof Double)
		{
			// The Double is narrowed to float before the call, so any digits beyond float
			// precision are already lost when rounding starts.
			newValue = ValidationUtilities.getManufacturingDimension(((Double) value).floatValue(), nearestMMRounding);
		}
		else if (value instanceof Integer)
		{
			newValue = ValidationUtilities.getManufacturingDimension(((Integer) value).floatValue(), nearestMMRounding);
		}
		else if (value == null)
		{
			newValue = null;
		}
		else
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts floats, not " + value.getClass().getName());
		}

		return newValue;
	}
}
