package net.dalmedex.icecore.basemodule.util;

import java.util.Comparator;

/**Class used to compare two integers and sort them in descending order.
 */
public class IntegerDescendingComparator implements Comparator<Integer>
{
	public int compare(Integer integer1, Integer integer2) 
	{
		// Swapping the arguments reverses the natural order; a null argument throws.
		return integer2.compareTo(integer1);
	}
}
