package net.dalmedex.icecore.basemodule.interfaces;

/**
 * Contract for items priced by length: piece quantity, charge per quantity for a price type, and
 * the cut length reported in quotes.
 */
public interface LengthCounterInterface {
	public  boolean reportTotalLength();
	public float getSellByQty();
	public float getQtyCount();
	public float getTotalLength();
	public float getItemQuantity();
	public float getPricingAmountForIncludedItems(int type, int numCalculations);
	public float getChargePerQty(int type);
	public float getCost();
	public float getCostPerUnit();
	public float getSFNPerUnit();
	public float getRCSPerUnit();
	public float getCostingAmount();
	public float getCutLength();
	/**
	 * Created to modify the length on Counter to specific length for quote.
	 * @param length
	 */
	public void setSpecialPVCLengthForQuote(double length);
	
	/**
	 * called when count of PVC quantity is not based on overall length. 
	 * eg: if only one spiral of tap is used for counting at maximum length of PVC.
	 */
	public boolean hasSpecialQuantityCount();

}
