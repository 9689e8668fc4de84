package net.dalmedex.icecore.inventory;

/**
 * Holds the existing inventory gathered for a reconfiguration, for the reports that compare the
 * plan with it.
 */
public class ExistingInventoryCompiler
{
	private final Inventory inventory = new Inventory();

	public ExistingInventoryCompiler()
	{
	}

	/**
	 * The inventory gathered so far.
	 */
	public Inventory getInventory()
	{
		return inventory;
	}
}
