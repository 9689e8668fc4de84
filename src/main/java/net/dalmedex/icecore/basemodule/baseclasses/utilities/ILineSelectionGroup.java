/*
 * Selection group for ILines whose selected state holds only when all of its members are selected.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Iterator;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class ILineSelectionGroup extends SelectionGroup
{
	public ILineSelectionGroup(String id)
	{
		super(id);
	}
	/**
	 * Stops at the first unselected member; an empty group reports true because the loop never
	 * runs.
	 */
	@Override
	public boolean isSelected()
	{
		boolean allSelected = true;
		for (Iterator<Selectable> iter = groupedEntities.iterator(); iter.hasNext();)
		{
			Selectable element = iter.next();
			if (!element.isSelected())
			{
				allSelected = false;
				break;
			}
		}
		return allSelected;
	}

	/**
	 * Factory that fills a new group through the inherited addAll.
	 */
	public static final ILineSelectionGroup createGroup(String id, Collection<? extends TransformableEntity> entities)
	{
		ILineSelectionGroup group = new ILineSelectionGroup(id);
		group.addAll(entities);
		return group;
	}
}
