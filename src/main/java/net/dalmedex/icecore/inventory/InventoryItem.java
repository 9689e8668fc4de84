package net.dalmedex.icecore.inventory;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.compare.CompareNode;

/**
 * One line of an inventory: a product (its compare tree, description, tag and SKU), how many of
 * it there are and the entities that make it up.
 */
public class InventoryItem
{
	private final CompareNode compareTree;
	private final String description;
	private final String tag;
	private final String sku;
	private String userTag = "";
	private int quantity = 0;
	private List<EntityObject> entities = new ArrayList<EntityObject>();

	public InventoryItem(CompareNode compareTree, String description, String tag, String sku)
	{
		this.compareTree = compareTree;
		this.description = description;
		this.tag = tag;
		this.sku = sku;
	}

	public void setUserTag(String userTag)
	{
		this.userTag = userTag == null ? "" : userTag;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	public List<EntityObject> getEntities()
	{
		return entities;
	}

	public void setEntities(ArrayList<EntityObject> entities)
	{
		this.entities = entities == null ? new ArrayList<EntityObject>() : entities;
	}

	@Override
	public String toString()
	{
		return quantity + " x " + sku + " (" + tag + (userTag.isEmpty() ? "" : ", " + userTag) + ") " + description;
	}
}
