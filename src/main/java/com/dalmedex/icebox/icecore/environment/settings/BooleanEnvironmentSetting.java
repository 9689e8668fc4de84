/*
 * Editable setting holding one boolean, which reads back as 1 or 0, "true" or "false", a Boolean,
 * or a one-element list.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.ArrayList;
import java.util.List;

public class BooleanEnvironmentSetting implements IceEnvironmentSetting, IceEditableEnvironmentSetting
{

	private boolean value;
	
	public BooleanEnvironmentSetting(boolean value)
	{
		this.value = value;
	}
			
	@Override
	public boolean getBoolean()
	{
		return value;
	}

	@Override
	public int getInteger()
	{
		return (value) ? 1 : 0;
	}

	@Override
	public String getString()
	{
		return Boolean.toString(value);
	}

	@Override
	public Object getObject()
	{
		return (value) ? Boolean.TRUE : Boolean.FALSE; 
	}
	
	@Override
	public List<IceEnvironmentSetting> getList()
	{
		List<IceEnvironmentSetting> valueList = new ArrayList<>();
		// Returns a fresh one-element list holding a new setting with a copy of the value, so
		// changing the list never affects this setting.
		valueList.add(new BooleanEnvironmentSetting(value));
		return valueList;
	}

	@Override
	public void setBoolean(boolean value)
	{
		this.value = value;
	}

	@Override
	public void setInteger(int value)
	{
		// Only 1 and 0 are accepted; for example setInteger(2) throws.
		if(value == 1)
			setBoolean(true);
		else if(value == 0)
			setBoolean(false);
		else
			throw new UnsupportedOperationException("Invalid integer value for boolean setting");
	}

	@Override
	public void setString(String value)
	{
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, and null,
		// gives false.
		setBoolean(Boolean.valueOf(value));
	}

	@Override
	public void setObject(Object value)
	{
		// Other types go through toString, so for example Integer 1 becomes "1" and sets false.
		if(value instanceof Boolean)
		{
			setBoolean(((Boolean)value).booleanValue());
		}
		else
			setString(value.toString());
	}
	
	@Override
	public void setList(List<IceEnvironmentSetting> value)
	{
		// The list must hold exactly one element, whose object value is then applied through
		// setObject.
		if(value.size() == 1)
			setObject(value.get(0).getObject());
		else
			throw new IllegalArgumentException("Invalid list value for a boolean setting.");
	}


}
