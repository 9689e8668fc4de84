package net.dalmedex.icecore.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of an inventory, in the order they were added. Adding an item that is already
 * there does not add it twice.
 */
public class Inventory
{
	private final List<InventoryItem> items = new ArrayList<InventoryItem>();

	public Inventory()
	{
	}

	public void addInventoryItem(InventoryItem item)
	{
		if (item != null && !items.contains(item))
		{
			items.add(item);
		}
	}

	public List<InventoryItem> getItems()
	{
		return Collections.unmodifiableList(items);
	}

	/**
	 * The number of entities in all items.
	 */
	public int getNumberOfEntities()
	{
		int count = 0;
		for (InventoryItem item : items)
		{
			count += item.getEntities().size();
		}
		return count;
	}
}
