/*
 * Editable setting holding any object, including null; its typed getters check the runtime type
 * before converting.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.ArrayList;
import java.util.List;

public class ObjectEnvironmentSetting implements IceEnvironmentSetting, IceEditableEnvironmentSetting
{
	private Object value;
	
	public ObjectEnvironmentSetting(Object value)
	{
		this.value = value;
	}
	
	@Override
	public boolean getBoolean()
	{
		// Accepts only a Boolean; for example, the string "true" throws.
		if(value instanceof Boolean)
			return (Boolean)value;
		else
			throw new IllegalStateException("Setting is not a boolean value.");
	}

	@Override
	public int getInteger()
	{
		// Any Number is cut down by intValue, so 2.7 becomes 2.
		if(value instanceof Number)
			return ((Number)value).intValue();
		else
			throw new IllegalStateException("Setting is not a numeric value.");
	}

	@Override
	public String getString()
	{
		// A null value reads as the empty string.
		if(value!=null)
			return value.toString();
		else
			return "";
	}

	@Override
	public Object getObject()
	{
		return value;
	}
	
	@Override
	public List<IceEnvironmentSetting> getList()
	{
		List<IceEnvironmentSetting> valueList = new ArrayList<>();
		// The new setting wraps the same object reference, so a mutable value is shared with the
		// list.
		valueList.add(new ObjectEnvironmentSetting(value));
		return valueList;
	}

	@Override
	public void setBoolean(boolean value)
	{
		// The value is autoboxed and stored as a Boolean, as the int and String setters likewise
		// store an Integer or a String.
		setObject(value);
	}

	@Override
	public void setInteger(int value)
	{
		setObject(value);
	}

	@Override
	public void setString(String value)
	{
		setObject(value);
	}

	@Override
	public void setObject(Object value)
	{
		this.value = value;
	}
	
	@Override
	public void setList(List<IceEnvironmentSetting> value)
	{
		// The list must hold exactly one element, whose object value replaces this one.
		if(value.size() == 1)
			setObject(value.get(0).getObject());
		else
			throw new IllegalArgumentException("Invalid list value for an object setting.");
	}

}
