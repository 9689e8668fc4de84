/*
 * Editable setting holding one int, which converts to a boolean only when it is 0 or 1.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.ArrayList;
import java.util.List;

public class IntegerEnvironmentSetting implements IceEnvironmentSetting, IceEditableEnvironmentSetting
{

	private int value;
	
	public IntegerEnvironmentSetting(int value)
	{
		this.value = value;
	}
	
	@Override
	public boolean getBoolean()
	{
		// 1 reads as true and 0 as false; any other value, such as 5, throws
		// IllegalStateException.
		if(this.value == 1)
			return true;
		if(this.value == 0)
			return false;
		
		throw new IllegalStateException("Integer value is not compatible with true/false.");
	}

	@Override
	public int getInteger()
	{
		return this.value;
	}

	@Override
	public String getString()
	{
		return Integer.toString(this.value);
	}

	@Override
	public Object getObject()
	{
		// Returned as an autoboxed Integer.
		return this.value;
	}
	
	@Override
	public List<IceEnvironmentSetting> getList()
	{
		// Returns a fresh one-element list holding a copy of the value.
		List<IceEnvironmentSetting> valueList = new ArrayList<>();
		valueList.add(new IntegerEnvironmentSetting(value));
		return valueList;
	}

	@Override
	public void setBoolean(boolean value)
	{
		setInteger((value) ? 1 : 0);
	}

	@Override
	public void setInteger(int value)
	{
		this.value = value;
	}

	@Override
	public void setString(String value)
	{
		// "42" sets 42; text that is not numeric, such as "abc", throws NumberFormatException from
		// parseInt.
		setInteger(Integer.parseInt(value));
	}

	@Override
	public void setObject(Object value)
	{
		// Numbers are cut down by intValue, so 3.9 becomes 3. Booleans map to 1 or 0, and anything
		// else goes through toString and then parseInt.
		if(value instanceof Number)
			setInteger(((Number)value).intValue());
		else if(value instanceof Boolean)
			setBoolean((Boolean)value);
		else
			setString(value.toString());
	}
	
	@Override
	public void setList(List<IceEnvironmentSetting> value)
	{
		// The list must hold exactly one element, whose object value is applied through setObject.
		if(value.size() == 1)
			setObject(value.get(0).getObject());
		else
			throw new IllegalArgumentException("Invalid list value for an integer setting.");
		
	}

}
