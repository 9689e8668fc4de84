package net.lanmerex.icelib.quote.shipping;

import net.lanmerex.xmlFiles.XMLWriter;

/**
 * Totals sum direct children only, and every child must be a ShippingSkidItem or the cast throws.
 */
public class ShippingCategory extends ShippingSkidItem
{
	/**
	 * Constructor includes a name parameter
	 * 
	 * @param name
	 */
	public ShippingCategory(String name)
	{
		// With this constructor the caption stays null and skidCount stays 0.
		super(name);
		//nothing here
	}
	
	/**
	 * Constructor includes a name parameter and a caption
	 * 
	 * @param name
	 * @param caption
	 */
	public ShippingCategory(String name, String caption)
	{
		// pass name and caption to constructor
		// this item will always be zero count
		super(name, caption, 0);
		// nothing here
	}
	
	/**
	 * This method will add the skid count of all it's children.
	 * 
	 */
	public float getTotalSkidCount()
	{
		// For example, children of 0.5 and 1.25 skids total 1.75. Package items always add 0.
		float total = 0.0f;

		// for each category
		for (int i = 0; i < getChildCount(); i++)
		{
			total += ((ShippingSkidItem) getChildAt(i)).getSkidCount();
		}
		// return
		return total;
	}
	
	/**
	 * This method will add the shipping price of all it's children.
	 */
	public float getTotalPrice()
	{
		float total = 0.0f;

		// for each category
		for (int i = 0; i < getChildCount(); i++)
		{
			total += ((ShippingSkidItem) getChildAt(i)).getShippingPrice();
		}
		// return
		return total;
	}
	
	/**
	 * Returns the total for the category based on whether the skid count for the category is something above 0
	 * and if the skid count is 0 return the total price of the category items instead
	 * 
	 */
	public float getTotal()
	{		
		// obtain total skid count
		float total = getTotalSkidCount();
		
		// Price is used only when skids total exactly zero. For example, 0 skids with prices 30
		// and 20 gives 50. Negative or NaN price totals become 0.
		if(total == 0.0f)
		{
			// if 0's then total by price
			// obtain total price
			total = getTotalPrice();
			// if greater than 0, total = total price otherwise 0
			if(!(total > 0.0f))
				total = 0.0f;
		}
		// return determined total
		return total;
	}
	
	/**
	 * The name and caption are XML encoded with XMLWriter.replaceReserved, which also escapes
	 * quotes; ShippingSkidItem.getXML escapes only '&'. A null caption prints as "null".
	 */
	@Override
	public String getXML()
	{
		//buffer for things
		StringBuffer buff = new StringBuffer();

		//category container
		buff.append("<category name='" + XMLWriter.replaceReserved(getName()) + "'>");
		
		//name
		buff.append("<name>" + XMLWriter.replaceReserved(getName()) + "</name>");
		
		//caption
		buff.append("<caption>" + XMLWriter.replaceReserved(getCaption()) + "</caption>");
		//skid count
		buff.append("<category_skid_count>" + getTotalSkidCount() + "</category_skid_count>");
		//price
		buff.append("<category_price>" + getTotalPrice() + "</category_price>");
		
		//items container
		buff.append("<items>");

		//for each child
		for(int i = 0; i < getChildCount(); i++)
		{
			//get it's XML & add it
			buff.append(((ShippingSkidItem)getChildAt(i)).getXML());
		}
		
		//close items container
		buff.append("</items>");

		//close category container
		buff.append("</category>");
		
		//return it
		return buff.toString();
	}
}
