package net.lanmerex.icelib.quote.count;

import java.util.HashMap;
import java.util.Vector;

import net.lanmerex.icelib.main.TypeableEntity;

/**
 * Summary Count Category object
 * It's like a folder to put
 * a different kind of 
 * summary count items
 *
 */
public class SummaryCountCategory
{
	//list of child items stored
	//in this category
	private Vector<SummaryCountItem> children = new Vector<SummaryCountItem>();
	
	//name of this cateogry
	private String name = null;
	
	//description to go with this category
	private String description = null;
	
	/**
	 * The name is used as a bare XML tag in getXML and as the label in getString. A null name
	 * prints as "null".
	 */
	public SummaryCountCategory(String name, String description)
	{
		//set name
		this.name = name;
		//set description
		this.description = description;
	}
	
	/**
	 * Duplicates are judged by SummaryCountItem.equals: same name ignoring case and an equal class
	 * filter. When a duplicate is found the first item is kept and false is returned.
	 */
	public boolean addChild(SummaryCountItem child)
	{
		boolean addedChild = false;
		//if not already in this child's list
		if(!children.contains(child))
		{
			//add it
			children.addElement(child);
			//indicate that the child was added
			addedChild = true;
		}
		//return whether it was added or not
		return addedChild;
	}
	
	/**
	 * Prints stats of all the sub items in this item
	 * @return
	 */
	public String getString()
	{
		//string buffer to use in this method
		StringBuffer strBuff = new StringBuffer();
		//add our name to it
		strBuff.append(getName());
		//add a colon delimeter
		strBuff.append(": ");
		//for each child
		for(int i = 0; i < children.size(); i++)
		{
			//get it's string and add it to our string
			strBuff.append(children.elementAt(i).getString());
		}
		//return that string
		return strBuff.toString();
	}
	
	/**
	 * returns the # of children this is holding
	 * @return
	 */
	public int getChildCount()
	{
		// This counts items in the category, not entities processed.
		return children.size();
	}
	
	/**
	 * Get population counts of each stat type
	 * @param statData
	 */
	public void compileStats(HashMap<String,Integer> statData)
	{
		//for each child
		for(int i = 0; i < children.size(); i++)
		{
			//grab the child
			SummaryCountItem child = children.elementAt(i);
			//grab the entry if it exists
			Integer prevCount = statData.get(child.getName());
			//if it didn't have one
			if(prevCount == null)
			{
				//just set it to 0
				prevCount = 0;
			}
			//add the child's count to the prev count
			Integer newCount = prevCount + child.getCount();
			//put it back in
			statData.put(child.getName(), newCount);
		}
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Lets each item process the entity.
	 * @param tEntity
	 * @return always false
	 */
	public boolean processEntity(TypeableEntity tEntity)
	{
		// Every item sees every entity, so one entity can be counted by several items in the same
		// category.
		boolean categoriesMatched = false;
		//for each item
		for(int i = 0; i < children.size(); i++)
		{
			//have it try to process that entity
			children.elementAt(i).processEntity(tEntity);
		}
		return categoriesMatched;
	}
	
	/**
	 * Returns this category and it's children's info
	 * in XML mode
	 * @return
	 */
	public String getXML()
	{
		//string buffer to use in this method
		StringBuffer strBuff = new StringBuffer();
		//add the category
		strBuff.append("<" + getName() + ">");
		//for each child
		for(int i = 0; i < children.size(); i++)
		{
			//get it's string and add it to our string
			strBuff.append(children.elementAt(i).getXML());
		}
		//close this category
		strBuff.append("</" + getName() + ">");
		//return that string
		return strBuff.toString();
	}
	
	/**
	 * returns it's name and it's # items
	 */
	@Override
	public String toString()
	{
		//name then count
		return getName() + " " + getChildCount();
	}
	
}
