package net.dalmedex.icecore.inventory;

/**
 * Gathers the existing inventory of a reconfiguration: the items a quote report finds in the
 * plan are added to it as the report is compiled.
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
