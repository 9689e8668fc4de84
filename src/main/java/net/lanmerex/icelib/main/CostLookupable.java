package net.lanmerex.icelib.main;

/**
 * Implemented by objects that provide a key for cost lookups.
 */
public interface CostLookupable
{
	/**
	 * Returns the key used to look up this object's cost.
	 * 
	 * @return the cost lookup key.
	 */
	public String getCostLookupKey();
}
