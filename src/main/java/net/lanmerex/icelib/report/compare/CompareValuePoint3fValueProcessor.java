/*
 * Transforms a Point3f by sending each of its x, y and z components, boxed as Float, through one
 * wrapped processor and building a new Point3f from the three results. The wrapped processor may
 * return a Float, a Double or an Integer, because toFloat converts its output back to Float. A
 * null value returns null, and any other type is rejected.
 */
package net.lanmerex.icelib.report.compare;

import javax.vecmath.Point3f;

public class CompareValuePoint3fValueProcessor implements IceCompareNodeValueProcessor
{
	private IceCompareNodeValueProcessor individualPointProcessor;

	public CompareValuePoint3fValueProcessor(IceCompareNodeValueProcessor individualPointProcessor)
	{
		if (individualPointProcessor == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires a processor for each point.");
		}

		this.individualPointProcessor = individualPointProcessor;
	}

	/**
	 * Converts the wrapped processor's output to Float: a Double is narrowed and an Integer is
	 * converted, so Double 1.25 becomes 1.25f. A null value passes through, and any other type,
	 * such as Long or String, throws.
	 */
	private Float toFloat(Object value)
	{
		Float valueAsFloat = null;
		if (value instanceof Float)
		{
			valueAsFloat = (Float) value;
		}
		else if (value instanceof Double)
		{
			valueAsFloat = ((Double)value).floatValue();
		}
		else if (value instanceof Integer)
		{
			valueAsFloat = ((Integer)value).floatValue();
		}
		else if (value == null)
		{
			// do nothing
		}
		else
		{
			throw new IllegalArgumentException(this.getClass() + "::toFloat requires something that can be converted to a float; received an instance of " + value.getClass().getName());
		}

		return valueAsFloat;
	}

	@Override
	public Object processValue(Object value, IceCompareNodeValueProcessContext context)
	{
		Object result = null;
		if (value instanceof Point3f)
		{
			Float xValue = toFloat(individualPointProcessor.processValue(((Point3f)value).x, context));
			Float yValue = toFloat(individualPointProcessor.processValue(((Point3f)value).y, context));
			Float zValue = toFloat(individualPointProcessor.processValue(((Point3f)value).z, context));
			// Each Float is unboxed here, so the wrapped processor must return a non-null number
			// for all three components.
			result = new Point3f(xValue, yValue, zValue);
		}
		else if (value == null)
		{
			// do nothing
		}
		else
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts Point3f, not " + value.getClass().getName());
		}

		return result;
	}

}
