/*
 * Holds two processors that snap a number to the nearest multiple of 1/divisor: they multiply by
 * the divisor, round with Math.round and divide back. The Float variant returns a Float and the
 * Double variant returns a Double, whether the input is a Float, Double or Integer, and null
 * returns null. The nested classes shadow java.lang.Float and java.lang.Double, so the boxed types
 * are written fully qualified.
 */
package net.lanmerex.icelib.report.compare;

public class NearestDivisorValueProcessor
{
	public static class Float implements IceCompareNodeValueProcessor
	{
		private float divisor;

		public Float(float divisor)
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
			else if (value instanceof java.lang.Float)
			{
				// With divisor 4, 2.3f becomes 9.2, rounds to 9 and returns 2.25f. Math.round
				// moves halves toward positive infinity, and a zero divisor gives NaN.
				newValue = Math.round(((java.lang.Float)value)*divisor)/divisor;
			}
			else if (value instanceof java.lang.Double)
			{
				newValue = Math.round(((java.lang.Double)value)*divisor)/divisor;
			}
			else if (value instanceof Integer)
			{
				newValue = Math.round(((Integer)value)*divisor)/divisor;
			}
			else
			{
				throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts floats, doubles and integers not " + value.getClass().getName());
			}

			return newValue;
		}
	}

	public static class Double implements IceCompareNodeValueProcessor
	{
		private double divisor;

		public Double(double divisor)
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
			else if (value instanceof java.lang.Float)
			{
				// The cast applies to the rounded long before the division, so the division is
				// done in double.
				newValue = (double)Math.round(((java.lang.Float)value)*divisor)/divisor;
			}
			else if (value instanceof java.lang.Double)
			{
				newValue = (double)Math.round(((java.lang.Double)value)*divisor)/divisor;
			}
			else if (value instanceof Integer)
			{
				newValue = (double)Math.round(((Integer)value)*divisor)/divisor;
			}
			else
			{
				throw new IllegalArgumentException(this.getClass().getName() + "::processValue only accepts floats, doubles and integers, not " + value.getClass().getName());
			}

			return newValue;
		}

	}

}
