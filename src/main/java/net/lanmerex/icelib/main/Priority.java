/*
 * Ranks a filter attribute by priority number, then by attribute id; the constructor turns a null
 * id into an empty string. Equality additionally requires the same filter flag.
 */
package net.lanmerex.icelib.main;

public class Priority implements Comparable<Priority>
{
	private String attributeID;
	private int filterPossibleOptionFlag;
	private int priorityNumber;

	public Priority(String id, int filterFlag, int priority)
	{
		attributeID = id;
		if(attributeID == null)
			attributeID = "";
		filterPossibleOptionFlag = filterFlag;
		priorityNumber = priority;
	}
	
	/**
	 * The priority number defaults to 0.
	 */
	public Priority(String id, int filterFlag)
	{
		this(id, filterFlag, 0);
	}

	public String getAttributeID() {
		return attributeID;
	}
	public void setAttributeID(String attributeID) {
		this.attributeID = attributeID;
	}
	public int getFilterPossibleOptionFlag() {
		return filterPossibleOptionFlag;
	}
	public void setFilterPossibleOptionFlag(int filterPossibleOptionFlag)
	{
		this.filterPossibleOptionFlag = filterPossibleOptionFlag;
	}
	
	public String toString()
	{
		return "Priority with attribute id " + attributeID + " and filter flag " + filterPossibleOptionFlag;
	}
	
	public int getPriorityNumber()
	{
		return priorityNumber;
	}

	public int compareTo(Priority p2)
	{
		// Lower numbers sort first, and ties fall back to the attribute id's string order, e.g.
		// (1, "b") before (1, "c"). The filter flag is not consulted, so two priorities differing
		// only by flag compare as 0 but are unequal.
		int result = priorityNumber - p2.getPriorityNumber();
		if(result == 0)
			result = attributeID.compareTo(p2.getAttributeID());
		return result;
	}
	
	public boolean equals(Object obj2)
	{
		if(obj2 != null && obj2 instanceof Priority)
		{
			Priority obj = (Priority) obj2;
			if(attributeID.equals(obj.getAttributeID()) && filterPossibleOptionFlag == obj.getFilterPossibleOptionFlag() && priorityNumber == obj.getPriorityNumber())
				return true;
		}
		return false;
	}
	
}
