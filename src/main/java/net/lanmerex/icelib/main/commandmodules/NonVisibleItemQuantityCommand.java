/*
 * Undoable command that sets a non-visible item's count, marks it and its parent container
 * modified, then re-solves and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.custom.NonVisibleItem;
import net.lanmerex.icelib.custom.NonVisibleItemContainer;

public class NonVisibleItemQuantityCommand extends Command
{

	private final NonVisibleItem item;
	private final int newCount;

	public NonVisibleItemQuantityCommand(NonVisibleItem item, int quantity)
	{
		super(item.getSolution(), true);
		this.newCount = quantity;
		this.item = item;
	}

	@Override
	protected boolean doAction()
	{
		NonVisibleItemContainer parentContainer = this.item.getParentContainer();
		this.item.setCount(this.newCount);
		this.item.setModified(true);
		// Items without a parent container are still updated; only the container flag is skipped.
		if (parentContainer != null)
			parentContainer.setModified(true);
		this.getSolution().solve();
		this.getSolution().fireModelEvents();
		return true;
	}

}
