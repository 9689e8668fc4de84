package net.lanmerex.icelib.utils;

/**
 * Counting contract for solution items, matched up by their identifier string.
 */
public interface CountableSolutionItem {
	
	/**
	 * This method gets a valid count of how many "this" objects are in a solution. For example, if a 4 panel
	 * enclosure is in a section of a solution... a call to this method would return 16 (4*4) objects.  
	 * @return A count of objects that exist in a solution.
	 */
	public int getValidCount();
	
	public String getIdentifier();
	
	/**
	 * This informs the item that it will not be used anymore and that it should destroy all of its references to itself
	 */
	public void destroy();
	
}
