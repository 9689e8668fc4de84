// Stand-in for the JacoZoom COM bridge (com.inzoom.comjni): a COM VARIANT.
// A data holder that does the work: it keeps a value with its COM type code (VT_*) and converts it.
package com.inzoom.comjni;

public class Variant
{
	public static final short VT_EMPTY = 0;
	public static final short VT_I2 = 2;
	public static final short VT_I4 = 3;
	public static final short VT_R4 = 4;
	public static final short VT_R8 = 5;
	public static final short VT_BSTR = 8;
	public static final short VT_DISPATCH = 9;
	public static final short VT_BOOL = 11;
	public static final short VT_VARIANT = 12;
	public static final short VT_UI1 = 17;
	public static final short VT_ARRAY = 0x2000;
	public static final short VT_BYREF = 0x4000;

	private short vt;
	private Object value;

	public Variant()
	{
		this.vt = VT_EMPTY;
		this.value = null;
	}

	public Variant(String value)
	{
		this.vt = VT_BSTR;
		this.value = value;
	}

	public Variant(int value)
	{
		this.vt = VT_I4;
		this.value = Integer.valueOf(value);
	}

	public Variant(boolean value)
	{
		this.vt = VT_BOOL;
		this.value = Boolean.valueOf(value);
	}

	/**
	 * An array value. byRef says whether COM would pass the array by reference; the value is the
	 * same either way.
	 */
	public Variant(SafeArray array, boolean byRef)
	{
		this.vt = (short)(VT_ARRAY | array.getVt() | (byRef ? VT_BYREF : 0));
		this.value = array;
	}

	/**
	 * The COM type code of the value, e.g. 8204 (VT_ARRAY | VT_VARIANT) for an array of variants.
	 * The by-reference flag is not part of it.
	 */
	public short getVt()
	{
		return (short)(vt & ~VT_BYREF);
	}

	public String getString() throws ComJniException
	{
		if (value == null)
		{
			return "";
		}
		if (value instanceof SafeArray)
		{
			throw new ComJniException("Type mismatch: the variant holds an array, not a string");
		}
		return String.valueOf(value);
	}

	public SafeArray getSafeArray() throws ComJniException
	{
		if (value instanceof SafeArray)
		{
			return (SafeArray)value;
		}
		throw new ComJniException("Type mismatch: the variant holds no array");
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
