/*
 * Holds one base profile's attribute, indicator, reflective attribute, quote note, availability
 * and gap, all read back through the GenericBaseProfileType getters. Ordering comes from the
 * type's position in the BaseProfileTypes registry, while matching compares attribute values as
 * strings.
 */
package net.dalmedex.industry.walls;

import java.util.Set;

import org.apache.log4j.Logger;

public class BaseProfileType implements GenericBaseProfileType, Comparable<BaseProfileType>
{
	public static Logger logger = Logger.getLogger(BaseProfileType.class);
	public final static float DEFAULT_GAP = -47.6f;

	private final String reflectiveAttributeValue;
	private final String attributeValue;
	private final String indicatorValue;
	private String quoteNote;
	private boolean isAvailable;
	
	private final float gap;
	
	public BaseProfileType(String attributeValue, String indicatorValue, String reflectiveAttributeValue, String quoteNote, boolean isAvailable, float gap)
	{
		this.attributeValue = attributeValue;
		this.indicatorValue = indicatorValue;
		this.reflectiveAttributeValue = reflectiveAttributeValue;
		this.quoteNote = quoteNote;
		this.isAvailable = isAvailable;
		this.gap = gap;
	}

    /**
     * The base type adds no drill heights; DefaultBaseProfileType overrides this to add one.
     */
    @Override
    public void addDrillHeight(Set<Float> heightsTo) {}
	
	@Override
	public int compareTo(BaseProfileType o)
	{
		int indexOfThis = BaseProfileTypes.indexOfBaseProfileType(this); 
		int indexOfOther = BaseProfileTypes.indexOfBaseProfileType(o); 
		// Types missing from the registry have index -1, so they sort before every registered
		// type.
		return indexOfThis - indexOfOther;
	}
	
	@Override
	public boolean isMixedProfileType(GenericBaseProfileType other)
	{
		// Since isWallProfile is false here, only subclasses that return true can be mixed, and
		// two wall profiles that are not the same object count as mixed.
		if (isWallProfile() == true && other instanceof BaseProfileType && ((BaseProfileType)other).isWallProfile() == true)
		{
			return !this.equals(other);
		}
		
		return false;
	}
	
	@Override
	public boolean isAvailable()
	{
		return isAvailable;
	}
	
	@Override
	public String getAttributeValue()
	{
		return attributeValue;
	}
	
	@Override
	public float getGap()
	{
		return gap;
	}
	
	@Override
	public String getIndicatorValue()
	{
		return indicatorValue;
	}
	
	@Override
	public String getQuoteNote()
	{
		return quoteNote;
	}
	
	@Override
	public String getReflectiveAttributeValue()
	{
		return reflectiveAttributeValue;
	}
	
    @Override
    public boolean isWallProfile()
    {
        return false;
    }
	
	@Override
	public boolean equals(Object o)
	{
		// Equality is object identity, so indexOfBaseProfileType finds only the very instance
		// stored in the list.
		return super.equals(o);
	}
	
	@Override
	public boolean matches(GenericBaseProfileType o)
	{
		if (o == null)
			return false;
		
		// String concatenation turns a null attribute value into "null", so a null never throws
		// and two nulls match.
		String otherBaseProfileType = ""+o.getAttributeValue();
		String thisBaseProfileType = ""+getAttributeValue();
		return otherBaseProfileType.equals(thisBaseProfileType);
	}
	
	@Override
	public String toString()
	{
		return getIndicatorValue();
	}
}
