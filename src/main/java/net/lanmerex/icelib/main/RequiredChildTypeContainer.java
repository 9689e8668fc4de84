/*
 * Tracks how many children of one light-weight type are needed. The minimum and maximum are fixed
 * at construction, while minRequired and maxRequired start equal to them and can change later;
 * toString labels the latter pair as still required. The light-weight type object is looked up
 * lazily by id and cached until the id changes. Each editor setter updates its value and then logs
 * a matching required_types update to the query logger chosen by databaseIndex.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;

public class RequiredChildTypeContainer
{
	private String lwTypeId;
	private LightWeightTypeObject lwType = null;
	private TypeObject type;
	private Class entityClass;
	private final int minimum;
	private final int maximum;
	private int minRequired;
	private int maxRequired;
	private int childIndex = 0;
	/**
	 * Selects which QueryLogger instance the editor setters write to; it stays -1 until it is set.
	 */
	public int databaseIndex = -1;

	public RequiredChildTypeContainer(String lwTypeId2, TypeObject type2, Class entityClass2, int minimum2, int maximum2, int index)
	{
		
		lwTypeId = lwTypeId2;
		type = type2;
		entityClass = entityClass2;
		
		maximum = maximum2;
		minimum = minimum2;
		
		minRequired = minimum2;
		maxRequired = maximum2;
		
		childIndex = index;
	}
	
	public boolean contains(RequiredChildTypeContainer r) {
		boolean contains = false;
		// Matches on the light-weight type id alone, ignoring case. A null argument or a null id
		// gives false, but this object's own id must be non-null.
		if(	r != null && r.getLwTypeId()!= null&& this.lwTypeId.equalsIgnoreCase(r.getLwTypeId())){
			contains = true;
		}
				
		return contains;		
	}

	public RequiredChildTypeContainer(String lwTypeId2, int minimum2, int maximum2, int index)
	{
		this(lwTypeId2, null, null, minimum2, maximum2, index);
	}
	
	public String toString()
	{
		if(type == null)
		{
			return "null  (" + minimum + "-" + maximum + ")";
			
		}
		else
			return type.getId() + "  (" + minimum + "-" + maximum + ") still required (" + minRequired + "-" + maxRequired + ")";
	}

	public String getLwTypeId()
	{
		return lwTypeId;
	}

	public void setLwTypeId(String lwTypeId2)
	{
		lwTypeId = lwTypeId2;
		// Drops the cached type so that the next getLwType looks up the new id.
		lwType = null;
	}

	public TypeObject getType()
	{
		return type;
	}

	public void setType(TypeObject type2)
	{
		type = type2;
	}

	public Class getEntityClass()
	{
		return entityClass;
	}

	public void setEntityClass(Class entityClass2)
	{
		entityClass = entityClass2;
	}

	public int getMaximum()
	{
		return maximum;
	}

	public int getMinimum()
	{
		return minimum;
	}
	
	public LightWeightTypeObject getLwType()
	{
		if(lwType == null)
			lwType = Solution.getWorldLightWeightTypes().get(lwTypeId);
		return lwType;
	}

	public int getMaxRequired()
	{
		return maxRequired;
	}

	public void setMaxRequired(int maxRequired2)
	{
		maxRequired = maxRequired2;
	}

	public int getMinRequired()
	{
		return minRequired;
	}

	public void setMinRequired(int minRequired2)
	{
		minRequired = minRequired2;
	}

	public void setMinFromEditor(int minRequired2, OptionObject option)
	{
		setMinRequired(minRequired2);
		//TODO - make this check the anchor - many required types will have the same lw_type_id
		String query = "update required_types set min_count = '" + minRequired2 + "' where lw_type_id = '" + getLwTypeId() + "' and option_id = '" + option.getId() + "';";
		QueryLogger.getInstance(getDatabaseIndex()).log(query);
	}
	
	public void setMaxFromEditor(int maxRequired2, OptionObject option)
	{	
		setMaxRequired(maxRequired2);
		String query = "update required_types set max_count = '" + maxRequired2 + "' where lw_type_id = '" + getLwTypeId() + "' and option_id = '" + option.getId() + "';";
		QueryLogger.getInstance(getDatabaseIndex()).log(query);
	}
	
	public void setChildIndex(int children_index)
	{
		childIndex = children_index;		
	}
	
	public int getChildIndex()
	{
		return childIndex;
	}
	
	/**
	 * Sets the child index and logs the matching update query.
	 */
	public void setChildIndexFromEditor(int i, OptionObject option)
	{
		setChildIndex(i);
		String query = "update required_types set child_index = '" + i + "' where lw_type_id = '" + getLwTypeId() + "' and option_id = '" + option.getId() + "';";
		QueryLogger.getInstance(getDatabaseIndex()).log(query);
	}
	
	public boolean equals(Object rct2)
	{
		if(rct2 instanceof RequiredChildTypeContainer)
		{
			RequiredChildTypeContainer rct = (RequiredChildTypeContainer) rct2;
			// Compares the type id case-sensitively along with all four counts and the child
			// index, but not type or entityClass. hashCode uses only the id, so equal objects
			// share a hash.
			if(getLwTypeId().equals(rct.getLwTypeId()) && getMaximum() == rct.getMaximum() && getMinimum() == rct.getMinimum() && getMaxRequired() == rct.getMaxRequired() && getMinRequired() == rct.getMinRequired() && getChildIndex() == rct.getChildIndex())
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	public int hashCode()
	{
		return lwTypeId.hashCode();
	}

	public int getDatabaseIndex()
	{
		return databaseIndex;
	}

	public void setDatabaseIndex(int databaseIndex)
	{
		this.databaseIndex = databaseIndex;
	}
}
