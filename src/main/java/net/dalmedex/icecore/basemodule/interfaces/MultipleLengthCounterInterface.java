package net.dalmedex.icecore.basemodule.interfaces;

/**
 * A length counter whose product is stocked in two lengths, a large and a small one.
 */
public interface MultipleLengthCounterInterface extends LengthCounterInterface {
	
	/**
	 * For products like universal pop which come in two lengths ie. 3', 4'
	 * @return large serve-able stock size
	 */
	public float getLargeStockLength();
	
	/**
	 * For products like universal pop which come in two lengths ie. 3', 4'
	 * @return small serve-able stock size
	 */	
	public float getSmallStockLength();
	
	
}
