package net.lanmerex.icelib.quote.shipping;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;

/**
 * A tree node. Categories hold items, and only items carry a populated count.
 */
public class ShippingSkidItem extends DefaultMutableTreeNode
{
	// private config
	private int skidCount = 0;
	private String name = null;
	private String caption = null;
	/**
	 * Protected so subclasses can ask the entity for overage. It holds at most one entity, set
	 * through setEntity.
	 */
	protected EntityObject ent = null;

	// only the items with no children will know populated count
	private int count = 0;

	/**
	 * Constructor includes a name parameter
	 * @param name
	 */
	public ShippingSkidItem(String name)
	{
		// With this constructor skidCount stays 0 and caption stays null.
		this.name = name;
	}

	/**
	 * Constructor includes a name parameter, a caption and a skidCount
	 * Leaf
	 * @param name
	 * @param caption
	 * @param skidCount
	 */
	public ShippingSkidItem(String name, String caption, int skidCount)
	{
		// call main constructor for node
		this(name);
		//set the caption
		this.caption = caption;
		// set the skid count so we know how to determine the count
		this.skidCount = skidCount;
	}

	/**
	 * The first non-null entity wins. Later calls, including ones passing null, change nothing.
	 */
	public void setEntity(EntityObject ent)
	{
		if(ent != null && this.ent == null)//doesn't already have one
		{
			this.ent = ent;	
		}
	}
	
	/**
	 * Gets the name of the item
	 * 
	 * @return
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Sets the name of this item
	 * 
	 * @param newName
	 */
	public void setName(String newName)
	{
		this.name = newName;
	}
	
	/*
	 * Get the shipping price for this item (should be overridden for those that use pricing instead of skid count
	 */
	public float getShippingPrice()
	{
		//default to 0
		return 0.0f;
	}

	/**
	 * Gets the caption for this item
	 * 
	 * @return
	 */
	public String getCaption()
	{
		return this.caption;
	}

	/**
	 * Set caption for this item
	 * 
	 * @param newCaption
	 */
	public void setCaption(String newCaption)
	{
		this.caption = newCaption;
	}
	
	/**
	 * Sets the skidcount
	 * @param newSkidCount
	 */
	public void setSkidCount(int newSkidCount)
	{
		// skidCount is items per skid. getSkidCount is count / skidCount rounded to 4 decimals, so
		// count 7 with skidCount 3 gives 2.3333.
		this.skidCount = newSkidCount;
	}

	/**
	 * Sets the count
	 * 
	 * @param newCount
	 */
	public void setCount(int newCount)
	{
		// Replaces the count, whereas addTo accumulates onto it.
		this.count = newCount;
	}

	/**
	 * Add to the count
	 * 
	 */
	public void addTo(int quantity)
	{
		// Negative quantities lower the count.
		this.count += quantity;
	}

	/**
	 * Gets the item's quantity
	 * 
	 * @return
	 */
	public float getCount()
	{
		// Subclasses may override this to add overage. getXML calls it, so the overridden value is
		// what gets written.
		return this.count;
	}
	
	/**
	 * Gets (does basically a "get" - it calculates but doesn't store it on a leaf)
	 * the skid count for an item based on skidCount and the item count
	 * 
	 */
	public float getSkidCount()
	{
		// calculate the skid count, rounded to 4 decimals
		return Math.round(((float) count / skidCount) * 10000) / 10000.0f;
	}

	/**
	 * Overrides toString() to return name and quantity
	 */
	@Override
	public String toString()
	{
		// set return string variable
		String ret = getName() + " [" + count + "]";
		// return string
		return ret;
	}
	
	/**
	 * returns an xml representation of this item and it's data
	 * @return
	 */
	public String getXML()
	{
		//buffer for things
		StringBuffer buff = new StringBuffer();
		
		//wrapper around the data
		buff.append("<item>");
		//name
		buff.append("<name>" + XMLUtility.XMLEncode(getName()) + "</name>");
		//quantity
		buff.append("<count>" + getCount() + "</count>");
		//caption
		buff.append("<caption>" + XMLUtility.XMLEncode(getCaption()) + "</caption>");
		//skid count
		buff.append("<skid_count>" + getSkidCount() + "</skid_count>");
		//shipping price
		buff.append("<price>" + getShippingPrice() + "</price>");
		//close wrapper
		buff.append("</item>");
		
		//return it
		return buff.toString();
	}
}
