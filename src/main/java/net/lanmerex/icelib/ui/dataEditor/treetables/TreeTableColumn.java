/*
 * Counts how often each value name occurs in one named column and renders the tallies as text.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables;

import java.util.Collection;
import java.util.HashMap;

public class TreeTableColumn
{
	private HashMap<String, Integer> columnValues = new HashMap<String, Integer>();
	
	private String columnName;
	public TreeTableColumn(String name)
	{
		columnName = name;
	}

	/**
	 * Adds to any existing count, so addValue("A", 2) followed by addValue("A", 3) leaves A at 5.
	 */
	public void addValue(String name, int quantity)
	{
		Integer oldQuantity = columnValues.get(name);
		Integer newQuantity = null;
		if (oldQuantity == null)
		{
			newQuantity = (Integer)quantity;
		}
		else
		{
			newQuantity = (Integer)(oldQuantity+quantity);
		}

		columnValues.put(name, newQuantity);

	}

	/**
	 * Produces entries such as 5-A, 2-B, separated by commas, in the hash map's iteration order.
	 */
	public String getColumnValuesString()
	{
		boolean first = true;
		StringBuffer valList = new StringBuffer();
		//Loop through all the values in this column
		Collection<String> columnValuesKeys = columnValues.keySet();
		for(String columnValueName : columnValuesKeys)
		{
			// Get the QTY associated with this name
			Integer quantity = columnValues.get(columnValueName);
			if (first == false)
			{
				valList.append(", ");
			} 
			valList.append(quantity + "-" + columnValueName);			
			first = false;
		}
		return valList.toString();
	}

	public Collection<String> getColumnValues()
	{
		return columnValues.keySet();
	}

	/**
	 * A name that was never added counts as 0.
	 */
	public int getOccurances(String value)
	{
		// Get the QTY associated with this name
		Integer amount = columnValues.get(value);
		if (amount == null )
		{
			amount = 0;
		}
		return amount;
	}
	public String toString()
	{
		return columnName + "--> " + getColumnValuesString();
	}

	public String getColumnName() 
	{
		return columnName;
	}

}
