package net.lanmerex.icelib.quote.count;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.lanmerex.icelib.main.TypeableEntity;

/**
 * Counts the entities that pass the class filter and up to two getter checks. The count only ever
 * grows and is shown only when above zero.
 */
public class SummaryCountItem
{
	//parent of this item
	private SummaryCountCategory parent = null;
	//name of this item
	private String name = null;
	//count stored for this item
	private int count = 0;
	
	/**
	 * Criterion 1 is a public no-argument method and the text its result must match. If the name
	 * or the value is null, the criterion always passes.
	 */
	private String methodName1 = null;
	private String methodValue1 = null;
	private boolean exactMatch1 = true;
	
	/**
	 * The single-criterion constructor leaves these null, so criterion 2 always passes for such
	 * items.
	 */
	private String methodName2 = null;
	private String methodValue2 = null;
	private boolean exactMatch2 = true;
	
	/**
	 * Must not be null. processEntity calls isAssignableFrom on it and equals compares it
	 * directly.
	 */
	private Class classFilter = null;
	
	/**
	 * When there is a method name, method value and exact match boolean
	 * @param itemName
	 * @param methodName
	 * @param methodValue
	 * @param exactMatch
	 */
	public SummaryCountItem(String itemName, 
			Class classFilter, String methodName, 
			String methodValue, boolean exactMatch)
	{
		//set name
		this.name = itemName;
		//set method name
		this.methodName1 = methodName;
		//set method value
		this.methodValue1 = methodValue;
		//set wether the method value matches exactly
		this.exactMatch1 = exactMatch;
		//set the class filter for this item
		this.classFilter = classFilter;
	}
	
	/**
	 * The entity must pass both criteria to be counted.
	 */
	public SummaryCountItem(String itemName, Class classFilter, String methodName1, String methodValue1, boolean exactMatch1, 
		String methodName2, String methodValue2, boolean exactMatch2)
	{
		//set name
		this.name = itemName;
		//set method name
		this.methodName1 = methodName1;
		//set method value
		this.methodValue1 = methodValue1;
		//set wether the method value matches exactly
		this.exactMatch1 = exactMatch1;
		//set method name
		this.methodName2 = methodName2;
		//set method value
		this.methodValue2 = methodValue2;
		//set wether the method value matches exactly
		this.exactMatch2 = exactMatch2;
		//set the class filter for this item
		this.classFilter = classFilter;
	}
	
	/**
	 * Used by process entity to determine if an entity has an attribute value that matches the one provided
	 * @param tEntity
	 * @return
	 */
	private boolean matchAttribute(TypeableEntity tEntity, String methodName, String methodValue, boolean exactMatch)
	{
		//default match results to true
		boolean match = true;
		//if the method name there is 
		//and the method value was there is
		if(methodName != null && methodValue != null)
		{
			//then let's check this information out
			//get the method by that name
			{
				// getMethod finds only public methods, inherited ones included. The result becomes
				// text through "" + value, so null becomes "null". An exact match ignores case,
				// while a substring match is case sensitive. For example, a result of 12 with
				// value "1" matches only when exactMatch is false. Any reflection failure,
				// including an exception thrown inside the getter, counts as no match.
				try
				{
					//get method we're going to call
					Method method = tEntity.getClass().getMethod(methodName, (Class[])null);
					//object that we will
					Object resulter = null;
					//call that method
					resulter = method.invoke(tEntity, (Object[])null);

					//get a string representation of whatever it returned
					//may be an integer or a string that will be converted to a string
					//and compared
					String resultString = "" + resulter;
					
					//if matching exactly
					if(exactMatch)
					{
						//get whether the resulter's string value is exactly equal to methodValue
						match = resultString.equalsIgnoreCase(methodValue);
					}
					else
					{
						//see if the resulter's value contains methodValue
						match = resultString.indexOf(methodValue) > -1;
					}
				}
				//various exceptions
				catch (SecurityException e) 				{match = false;}
				catch (NoSuchMethodException e) 			{match = false;} 
				catch (IllegalArgumentException e) 			{match = false;}
				catch (IllegalAccessException e) 			{match = false;}
				catch (InvocationTargetException e)			{match = false;}
			}
		}
		//return whether or not our attribute 
		//matched the one provided
		return match;
	}
	
	/**
	 * Adds the entity to the count if it passes
	 * the class filter and both attribute matches
	 * @return whether the entity matched
	 */
	public boolean processEntity(TypeableEntity tEntity)
	{
		//if this class is somehow a sub categorization of that class
		boolean match = false;
		// Entities of subclasses of the filter also pass. A null entity throws
		// NullPointerException here.
		if(classFilter.isAssignableFrom(tEntity.getClass()))
		{
			//validate that it's one of our methodName & values
			//MATCH 1
			boolean match1 = matchAttribute(tEntity, methodName1, methodValue1, exactMatch1);
			//MATCH 2
			boolean match2 = matchAttribute(tEntity, methodName2, methodValue2, exactMatch2);
			
			//main match
			match = match1 && match2;
			
			// There is one increment per call, so processing the same entity twice counts it
			// twice.
			if(match)
			{
				//add to this count
				count++;
			}
		}

		//return whether or not it matched
		return match;
	}
	
	/**
	 * Return this items name
	 * @return
	 */
	public String getName()
	{
		// This name is the stats key in compileStats and the XML tag in getXML.
		return this.name;
	}
	
	/**
	 * Return the count
	 * @return
	 */
	public int getCount()
	{
		return this.count;
	}
	
	/**
	 * Returns this item's name and it's current count
	 * in brackets, or an empty string if the count is 0
	 */
	public String getString()
	{
		//if count greater than 0
		if(count > 0)
		{
			//return "ITEMNAME (count) "
			return name + " (" + count + ") ";
		}
		else
		{
			//return emptystring
			return "";
		}
	}
	
	/**
	 * Return name & Count to represent
	 * this object cleanly
	 * in a graphical control
	 * @return
	 */
	@Override
	public String toString()
	{
		//name & Count
		return name + " (Count: " + count + ") ";
	}
	
	/**
	 * Returns whether the passed in
	 * object is equal to this one.
	 * it will only consider this equal to
	 * another SummaryCountItem
	 * with the same name and class Filter
	 * @param o
	 * @return
	 */
	@Override
	public boolean equals(Object o)
	{
		//default is it's not equal
		boolean equals = false;
		//if it's a SummaryCountItem
		if(o instanceof SummaryCountItem)
		{
			//if it's the same name
			if(((SummaryCountItem)o).getName().equalsIgnoreCase(getName()))
			{
				//if it's the same class 
				if(((SummaryCountItem)o).getClassFilter().equals(classFilter))
				{
					//then they're equal
					equals = true;
				}
			}
		}
		//all done
		return equals;
	}
	
	/**
	 * Method for just returning
	 * data formatted as XML
	 * instead of plain text
	 * @return a string in XML format of the data for this item
	 * specifically: <NAME count='COUNTHERE'>NAME</NAME>
	 */
	public String getXML()
	{
		//if count greater than 0
		if(count > 0)
		{
			//return "<NAME count='COUNT'>ITEMNAME</NAME>"
			return "<" + name + " count='" + count + "'>" + name + "</" + name + ">";
		}
		else
		{
			//return emptystring
			return "";
		}
	}
	
	/**
	 * @return the classFilter
	 */
	public Class getClassFilter() {
		return classFilter;
	}

}
