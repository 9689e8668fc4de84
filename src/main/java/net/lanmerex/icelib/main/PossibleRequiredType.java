/*
 * Describes one allowed child type for an option through three ids (option, light-weight type and
 * type), a min/max count, a child index and lazily created string attributes. Identity rests on
 * the three ids only, and hashCode and equals agree on them. It can render itself as an insert
 * statement for the possible_required_types table. It can also convert into a
 * RequiredChildTypeContainer by looking up its light-weight type id by name.
 */
package net.lanmerex.icelib.main;

import java.util.HashMap;

public class PossibleRequiredType
{	
	private String optionId;
	private String lwTypeId;
	private String typeid;
	private int minRequired;
	private int maxRequired;
	private int childIndex;
	private HashMap<String, String> attributes;
	
	public PossibleRequiredType(String option_id2, String typeid2, String lw_type_id2)
	{
		// Defaults to exactly one required child (min 1, max 1) at child index 0.
		this(option_id2, typeid2, lw_type_id2, 1, 1, 0);
	}
	
	public PossibleRequiredType(String option_id2, String typeid2, String lw_type_id2, int minRequired2, int maxRequired2, int childIndex2)
	{
		typeid = typeid2;
		optionId = option_id2;
		lwTypeId = lw_type_id2;
		minRequired = minRequired2;
		maxRequired = maxRequired2;
		childIndex = childIndex2;
		attributes = null;
	}
	
	public int hashCode()
	{
		// Sums the three id hashes, so all three ids must be non-null here just as in equals.
		return optionId.hashCode() + lwTypeId.hashCode() + typeid.hashCode();
	}
	
	public boolean equals(Object obj2)
	{
		if(obj2 instanceof PossibleRequiredType)
		{
			PossibleRequiredType obj = (PossibleRequiredType) obj2;
			if(optionId.equals(obj.getOption_id()) && lwTypeId.equals(obj.getLwTypeId()) && typeid.equals(obj.getTypeid()))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	public String getOption_id()
	{
		return optionId;
	}

	public void setOption_id(String option)
	{
		optionId = option;
	}

	public String getLwTypeId()
	{
		return lwTypeId;
	}

	public void setLwTypeId(String typeid2)
	{
		lwTypeId = typeid2;
	}

	public void setTypeid(String typeId2)
	{
		typeid = typeId2;
	}

	public int getMinRequired()
	{
		return minRequired;
	}

	public void setMinRequired(int minRequired2)
	{
		minRequired = minRequired2;
	}

	public int getMaxRequired()
	{
		return maxRequired;
	}

	public void setMaxRequired(int maxRequired2)
	{
		maxRequired = maxRequired2;
	}
	
	public int getChildIndex()
	{
		return childIndex;
	}

	public void setChildIndex(int childIndex2)
	{
		childIndex = childIndex2;
	}

	/**
	 * Matches the type id alone, ignoring case, whereas equals compares all three ids
	 * case-sensitively.
	 */
	public boolean compareKey(String tid)
	{
		return typeid.equalsIgnoreCase(tid);
	}
	
	public String insertQuery()
	{
		return "insert into possible_required_types values('" + optionId + "','" + lwTypeId + "','" + typeid + "','" + minRequired + "','" + maxRequired + "'," + childIndex + ");";
	}

	
	/**
	 * Creates the map on first call so callers can add entries to it; getAttributeValue never
	 * creates it and returns null instead.
	 */
	public HashMap<String, String> getAttributes()
	{
		if(attributes == null)
			attributes = new HashMap<String, String>();
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes)
	{
		this.attributes = attributes;
	}

	public String getAttributeValue(String attrName)
	{
		if(attributes == null)
			return null;
		else
			return attributes.get(attrName);
	}
	
	public String getId()
	{
		return optionId + "," + typeid;
	}
	
	public RequiredChildTypeContainer getRequiredChildTypeContainer()
	{
		TypeObject type = Solution.typeObjectByName(lwTypeId);
		// Passes child index 0 whatever childIndex holds; when the name lookup finds no type, both
		// type and entity class are null.
		return new RequiredChildTypeContainer(getLwTypeId(), type, type != null ? type.getEntityClass() : null, getMinRequired(), getMaxRequired(), 0);
	}

	public String getTypeid()
	{
		return typeid;
	}
	
}
