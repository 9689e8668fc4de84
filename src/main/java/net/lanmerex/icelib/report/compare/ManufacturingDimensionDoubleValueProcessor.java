/*
 * Passes a numeric value, together with the configured nearestMMRounding, to
 * ValidationUtilities.getManufacturingDimension and returns what that call produces. A Float,
 * Double or Integer input is widened to double before the call. A null value returns null, and any
 * other type throws IllegalArgumentException.
 */
package net.lanmerex.icelib.report.compare;

import net.lanmerex.utilities.ValidationUtilities;

public class ManufacturingDimensionDoubleValueProcessor implements IceCompareNodeValueProcessor
{
	/**
	 * Set once at construction and passed unchanged with every value.
	 */
	private double nearestMMRounding;

	public ManufacturingDimensionDoubleValueProcessor(double nearestMMRounding)
	{
		this.nearestMMRounding = nearestMMRounding;
	}

	@Override
	public Object processValue(Object value, IceCompareNodeValueProcessContext context)
	{
		Object newValue = null;
		if (value instanceof Float)
		{
			newValue = ValidationUtilities.getManufacturingDimension(((Float) value).doubleValue(), nearestMMRounding);
		}
		else if (value instanceof Double)
		{
			newValue = ValidationUtilities.getManufacturingDimension(((Double) value).doubleValue(), nearestMMRounding);
		}
		else if (value instanceof Integer)
		{
			newValue = ValidationUtilities.getManufacturingDimension(((Integer) value).doubleValue(), nearestMMRounding);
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
