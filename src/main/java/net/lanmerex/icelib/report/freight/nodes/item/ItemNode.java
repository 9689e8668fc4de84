/*
 * Wraps an Item in an InfoNode and treats another Item as matching only when both its box and
 * pallet selections are equal strings.
 */
package net.lanmerex.icelib.report.freight.nodes.item;

import net.lanmerex.icelib.report.freight.nodes.InfoNode;

public class ItemNode extends InfoNode
{
	
	public ItemNode(Item item)
	{
		super(item);
	}
	
	public boolean compareItem(Item compareItem)
	{
		
		if (!getBoxSelectedItem().equals(compareItem.getBoxSelectedItem()))
		{
			return false;
		}
		if (!getPalletSelectedItem().equals(compareItem.getPalletSelectedItem()))
		{
			return false;
		}
		return true;
	}
}
