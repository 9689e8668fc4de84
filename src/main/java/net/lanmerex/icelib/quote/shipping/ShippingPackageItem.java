package net.lanmerex.icelib.quote.shipping;

/**
 * Priced by quantity with a minimum charge. It never contributes skids.
 */
public class ShippingPackageItem extends ShippingSkidItem
{
	/**
	 * This describes the number of items that fit into 1 package of the specified type of item
	 * such as 1 "crate", 10 truss nuts, etc.
	 */
	private float boxQuantity = 0.0f;
	/**
	 * This describes the minimum charge for the price of these items.
	 */
	private float minCharge = 0.0f;
	/*
	 * This describes the minimum # of items that you must order before we count it as excess and not included in other minCharge prices
	 */
	private float minChargeQuantity = 0.0f;
	/*
	 * This describes the price per item of these items.
	 * This will be the quantity * this amount in most cases unless it's less than the minCharge.
	 */
	private float pricePerUnit = 0.0f;
	
	
	/**
	 * Constructor:
	 * @param name
	 * @param caption
	 * @param boxQuantity
	 * @param minCharge
	 * @param minChargeQuantity
	 * @param pricePerUnit
	 */
	public ShippingPackageItem(String name, String caption, float boxQuantity, float minCharge, float minChargeQuantity, float pricePerUnit)
	{
		//call parent's constructor
		super(name, caption, 0);
		// boxQuantity is the package size. getPackageCount rounds up, so 25 items with boxQuantity
		// 10 need 3 packages.
		this.boxQuantity = boxQuantity;
		//what's the minimum charge for ANY # of these items
		this.minCharge = minCharge;
		//what's the minimum # of items that'll be charged for by minCharge rather than by pricePerUnit
		this.minChargeQuantity = minChargeQuantity;
		//what is the unit price of these items
		this.pricePerUnit = pricePerUnit;
	}

	/**
	 * Override the getCount method b/c it includes overage in it's logic
	 */
	@Override
	public float getCount()
	{
		//the normal count before
		float ct =  super.getCount();
		//the overage count
		float overage = 0;
		//if the entity is valid
		if(ent != null)
		{
			//get the overage
			overage = ent.getOverageValue(ct);
		}
		//add in the overage
		return ct + overage;
	}

	/**
	 * The count includes any overage from the entity. For example, pricePerUnit 2 and count 10
	 * give 20, which becomes 25 when minCharge is 25.
	 */
	@Override
	public float getShippingPrice()
	{
		//get our count
		float packageCount = getCount();
		//get price for the package quantity calculated
		float packagePrice = (pricePerUnit * packageCount); 
		//if result is < minCharge
		if(packagePrice < minCharge)
		{
			//use minCharge
			packagePrice = minCharge;
		}
		//else (above minCharge) use unit cost (caught by default)
		
		//return whatever price we've got
		return packagePrice;
	}
	
	/**
	 * Zero skids means a category holding only package items is totalled by price.
	 */
	@Override
	public float getSkidCount()
	{
		return 0.0f;
	}
	
	private float getPackageCount()
	{
		// calculate number of packages needed for quantity ordered -- boxQuantity = package size
		return (float)Math.ceil(getCount()/boxQuantity);
	}
	
	/**
	 * Shows the count including overage, while the parent toString shows the raw stored count.
	 */
	@Override
	public String toString()
	{
		//return the normal text
		return getName() + " [" + getCount() + "]";
	}
	
	//no getXML() override, the xml that's returned via parent should cover all the necessary details
	
	
}
