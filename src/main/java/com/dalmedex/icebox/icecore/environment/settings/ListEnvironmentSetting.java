/*
 * Editable setting holding a list of settings. The scalar getters work only when the list holds
 * exactly one element, and delegate to it. The scalar setters replace the contents with one new
 * element of the matching type. getList and setList share the list by reference, without copying.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.ArrayList;
import java.util.List;

public class ListEnvironmentSetting implements IceEnvironmentSetting, IceEditableEnvironmentSetting
{
	private List<IceEnvironmentSetting> value;
	
	public ListEnvironmentSetting()
	{
		this.value = new ArrayList<>();
	}
	
	@Override
	public boolean getBoolean()
	{
		// For example, an empty or two-element list throws, while a list holding one
		// IntegerEnvironmentSetting of 1 returns true.
		if(value.size() == 1)
			return value.get(0).getBoolean();
		else
			throw new IllegalStateException("List does not have a solitary value.");
	}
	
	@Override
	public int getInteger()
	{
		if(value.size() == 1)
			return value.get(0).getInteger();
		else
			throw new IllegalStateException("List does not have a solitary value.");
	}
	
	@Override
	public String getString()
	{
		if(value.size() == 1)
			return value.get(0).getString();
		else
			throw new IllegalStateException("List does not have a solitary value.");
	}
	
	@Override
	public Object getObject()
	{
		if(value.size() == 1)
			return value.get(0).getObject();
		else
			throw new IllegalStateException("List does not have a solitary value.");
	}
	
	@Override
	public List<IceEnvironmentSetting> getList()
	{
		// Returns the internal list itself, so a caller's edits change this setting.
		return this.value;
	}

	@Override
	public void setBoolean(boolean value)
	{
		// A non-empty list is replaced rather than cleared, so a list handed out earlier by
		// getList keeps its contents. An empty list is reused, and the new element is added to it
		// in place.
		if(!this.value.isEmpty())
			this.value = new ArrayList<>();
		BooleanEnvironmentSetting boolValue = 
				new BooleanEnvironmentSetting(value);
		this.value.add(boolValue);
	}

	@Override
	public void setInteger(int value)
	{
		if(!this.value.isEmpty())
			this.value = new ArrayList<>();
		IntegerEnvironmentSetting intValue = 
				new IntegerEnvironmentSetting(value);
		this.value.add(intValue);
	}

	@Override
	public void setString(String value)
	{
		if(!this.value.isEmpty())
			this.value = new ArrayList<>();
		StringEnvironmentSetting value2 = 
				new StringEnvironmentSetting(value);
		this.value.add(value2);
	}

	@Override
	public void setObject(Object value)
	{
		if(!this.value.isEmpty())
			this.value = new ArrayList<>();
		ObjectEnvironmentSetting objValue = 
				new ObjectEnvironmentSetting(value);
		this.value.add(objValue);
	}
	
	@Override
	public void setList(List<IceEnvironmentSetting> value)
	{
		// Stores the caller's list as is, without a copy.
		this.value = value;
	}

}
