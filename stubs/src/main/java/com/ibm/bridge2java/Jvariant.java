// Stand-in for the bridge2java COM bridge (com.ibm.bridge2java): a variant, a value with its COM type tag.
package com.ibm.bridge2java;

public class Jvariant implements COMconstants
{
	private final Object value;
	private final int type;

	/** A variant with only a type tag, such as VT_ERROR for an omitted optional argument. */
	public Jvariant(int type)
	{
		this(null, type);
	}

	public Jvariant(Object value, int type)
	{
		this.value = value;
		this.type = type;
	}

	public Object getValue()
	{
		return value;
	}

	public int getType()
	{
		return type;
	}

	public String StringVal()
	{
		return value == null ? null : value.toString();
	}

	public int intVal()
	{
		if(value instanceof Number)
			return ((Number)value).intValue();
		if(value instanceof Boolean)
			return ((Boolean)value).booleanValue() ? -1 : 0;
		if(value instanceof Dispatch)
			return ((Dispatch)value).IDispatch;
		if(value instanceof String)
			return Integer.parseInt((String)value);
		return 0;
	}

	public double doubleVal()
	{
		if(value instanceof Number)
			return ((Number)value).doubleValue();
		if(value instanceof String)
			return Double.parseDouble((String)value);
		return 0;
	}

	/** COM booleans are -1 (true) and 0 (false); any value other than 0 reads as true. */
	public boolean booleanVal()
	{
		if(value instanceof Boolean)
			return ((Boolean)value).booleanValue();
		if(value instanceof Number)
			return ((Number)value).intValue() != 0;
		if(value instanceof String)
			return Boolean.parseBoolean((String)value);
		return false;
	}

	/** The value; where a call returned nothing, a new object stands for the one the server would return. */
	public Object ObjectVal()
	{
		if(value == null)
			return new Dispatch();
		return value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
