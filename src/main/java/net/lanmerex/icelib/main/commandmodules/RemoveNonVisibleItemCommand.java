/*
 * Destroys one non-visible item, marks its former container as modified, then re-solves the
 * solution and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.custom.NonVisibleItem;
import net.lanmerex.icelib.custom.NonVisibleItemContainer;

public class RemoveNonVisibleItemCommand
	extends Command
{

	private NonVisibleItem	item;

	public RemoveNonVisibleItemCommand(NonVisibleItem item)
	{
		super(item.getSolution(), true);
		this.item = item;
	}

	protected boolean doAction()
	{
		// The container is read before destroy so that it can still be flagged afterwards.
		NonVisibleItemContainer container = item.getParentContainer();
		item.destroy();
		if (container != null)
		{
			container.setModified(true);
		}
		getSolution().solve();
		getSolution().fireModelEvents();
		return true;
	}
}
