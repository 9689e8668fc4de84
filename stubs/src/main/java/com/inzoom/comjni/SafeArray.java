// Stand-in for the JacoZoom COM bridge (com.inzoom.comjni): a COM SAFEARRAY of one dimension.
// A data holder that does the work: it keeps the elements with their COM type code and converts
// them on reading.
package com.inzoom.comjni;

public class SafeArray
{
	private final short vt;
	private final Object[] elements;

	public SafeArray(double[] values)
	{
		this.vt = Variant.VT_R8;
		this.elements = new Object[values.length];
		for (int i = 0; i < values.length; i++)
		{
			elements[i] = Double.valueOf(values[i]);
		}
	}

	public SafeArray(short[] values)
	{
		this.vt = Variant.VT_I2;
		this.elements = new Object[values.length];
		for (int i = 0; i < values.length; i++)
		{
			elements[i] = Short.valueOf(values[i]);
		}
	}

	public SafeArray(Variant[] values)
	{
		this.vt = Variant.VT_VARIANT;
		this.elements = values.clone();
	}

	/** An array of COM objects, as the stand-in's objects hand out (see DispatchStandIn). */
	SafeArray(IDispatch[] values)
	{
		this.vt = Variant.VT_DISPATCH;
		this.elements = values.clone();
	}

	/** The COM type code of the elements (VT_R8, VT_I2, VT_VARIANT...). */
	short getVt()
	{
		return vt;
	}

	public int getSize()
	{
		return elements.length;
	}

	public double[] getDoubleArray() throws ComJniException
	{
		double[] values = new double[elements.length];
		for (int i = 0; i < elements.length; i++)
		{
			Object element = elements[i];
			if (element instanceof Number)
			{
				values[i] = ((Number)element).doubleValue();
			}
			else if (element instanceof Variant)
			{
				try
				{
					values[i] = Double.parseDouble(((Variant)element).getString());
				}
				catch (NumberFormatException e)
				{
					throw new ComJniException("Type mismatch: element " + i + " is not a number");
				}
			}
			else
			{
				throw new ComJniException("Type mismatch: element " + i + " is not a number");
			}
		}
		return values;
	}

	public Variant[] getVariantArray() throws ComJniException
	{
		Variant[] values = new Variant[elements.length];
		for (int i = 0; i < elements.length; i++)
		{
			Object element = elements[i];
			if (element instanceof Variant)
			{
				values[i] = (Variant)element;
			}
			else if (element instanceof Short || element instanceof Integer)
			{
				values[i] = new Variant(((Number)element).intValue());
			}
			else
			{
				values[i] = new Variant(String.valueOf(element));
			}
		}
		return values;
	}

	public byte[] getByteArray() throws ComJniException
	{
		byte[] values = new byte[elements.length];
		for (int i = 0; i < elements.length; i++)
		{
			if (!(elements[i] instanceof Number))
			{
				throw new ComJniException("Type mismatch: element " + i + " is not a byte");
			}
			values[i] = ((Number)elements[i]).byteValue();
		}
		return values;
	}

	public IDispatch getDispatch(int index) throws ComJniException
	{
		if (!(elements[index] instanceof IDispatch))
		{
			throw new ComJniException("Type mismatch: element " + index + " is not an object");
		}
		return (IDispatch)elements[index];
	}
}
