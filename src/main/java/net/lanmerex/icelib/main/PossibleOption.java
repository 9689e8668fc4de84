/*
 * Pairs an option with a float order for sorting candidate options; comparison uses only the
 * order, while equality also requires matching option ids.
 */
package net.lanmerex.icelib.main;

public class PossibleOption implements Comparable<PossibleOption>
{
	private OptionObject option;
	
	// saves the ordering of the list for later querying. 
	private float order;

	public PossibleOption(OptionObject option2, float order2){
		option = option2;
		order = order2;
	}
	public OptionObject getOption()
	{
		return option;
	}
	public void setOption(OptionObject option2)
	{
		option = option2;
	}
	public float getOrder()
	{
		return order;
	}
	public void setOrder(int order2)
	{
		order = order2;
	}
	public int compareTo(PossibleOption po2)
	{
		// Only the sign of the float difference is kept, so orders 2.5 and 3 give -0.5 and then
		// -1, and no fractional gap is truncated.
		float result = order - po2.getOrder();
		if(result == 0)
			return 0;
		else
			return (result > 0) ? 1 : -1;
	}
	public boolean equals(Object obj2)
	{
		if(obj2 != null && obj2 instanceof PossibleOption)
		{
			PossibleOption obj = (PossibleOption) obj2;
			if(option.getId().equals(obj.getOption().getId()) && order == obj.getOrder())
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
}
