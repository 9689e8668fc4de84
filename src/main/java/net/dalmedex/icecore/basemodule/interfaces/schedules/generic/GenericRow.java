/*
 * Row backed by a HashMap from field name to value. Putting an existing field replaces its value,
 * and get returns null for a field never put.
 */
package net.dalmedex.icecore.basemodule.interfaces.schedules.generic;

import java.util.HashMap;

import net.dalmedex.icecore.basemodule.interfaces.schedules.IRow;

public class GenericRow implements IRow
{
	private HashMap<String, String> hashMapToUse;

	public GenericRow()
	{
		hashMapToUse = new HashMap<String, String>();
	}

	public void put(String field, String value)
	{  
		hashMapToUse.put(field, value);
	}

	public String get(String field)
	{
		return hashMapToUse.get(field);
	}
}
