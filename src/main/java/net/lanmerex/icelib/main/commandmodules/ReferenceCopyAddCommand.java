/*
 * Adds the selected top-level entities that can be proxied to an existing reference-copy parent,
 * which the user picks with a point in the plan view. The entity set is captured when the command
 * is built, using ReferenceCopyCommand.collectEntities. While the user picks, every proxy parent
 * is shown as selected. Afterwards all of them are deselected and only the chosen one, if any, is
 * selected again. On success the solution is re-solved and model events are fired.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParentFilter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityProxyUtilities;

public class ReferenceCopyAddCommand
	extends Command
{

	private AppView			appView;

	/**
	 * The set is filled at construction, so selection changes made after the command is created do
	 * not change what gets added.
	 */
	private Set<EntityObject>	entities;

	public ReferenceCopyAddCommand(CommandInterator commandInterator, AppView appView)
	{
		super(commandInterator, true);
		this.entities = ReferenceCopyCommand.collectEntities(commandInterator.getSolution());
		this.appView = appView;
	}

	@Override
	protected boolean doAction()
	throws CommandException
	{
		boolean ret = false;
		// All proxy parents are highlighted to show what can be picked. The matching call after
		// the pick clears the highlight whether or not a parent was found.
		selectProxyParents(solution, true);
		EntityProxyParent parentProxy = getProxyParent();
		if (parentProxy != null)
		{
			for (EntityObject entity : entities)
			{
				parentProxy.addReferenceEntity(entity, false);
			}
			parentProxy.setModified(true);
			parentProxy.setDirty();
			solution.solve();
			solution.fireModelEvents();
			ret = true;
		}
		selectProxyParents(solution, false);
		if (parentProxy != null)
		{
			parentProxy.setSelected(true);
		}
		return ret;
	}

	/**
	 * Repeats point picks until one result is settled. A cancelled pick (null point) returns null,
	 * and so does a pick whose ray hits no parent's bounding cube. A ray that hits two or more
	 * cubes beeps, clears the list and asks again. Exactly one hit is returned. The ray runs from
	 * the picked point along the 2D view direction, so parents that overlap in plan count as
	 * ambiguous.
	 */
	private EntityProxyParent getProxyParent()
	{
		EntityProxyParent ret = null;
		PlanInteractor planInteractor = appView.getPlanInteractor();
		boolean doneSelecting = false;
		List<EntityProxyParent> allParents = new ArrayList<EntityProxyParent>(); 
		while (!doneSelecting)
		{
			Point3f point = planInteractor.getPoint("Select Parent Reference Copy");
			if (point == null)
			{
				return null;
			}
			else
			{
				Ray ray = new Ray(point, Render2D.VIEW_POSITIVE_RAY_DIRECTION);
				Iterator<EntityProxyParent> iter = new TypeIterator<EntityProxyParent>(solution.children(), new EntityProxyParentFilter()).iterator();
				while (iter.hasNext())
				{
					EntityProxyParent entity = iter.next();
					if (entity.getBoundingCube().intersect(ray, false))
					{
						allParents.add(entity);
					}
				}
			}
			if (allParents.size() == 0)
			{
				return null;
			}
			else if (allParents.size() > 1)
			{
				// ambiguous pick: ask again
				allParents.clear();
				Toolkit.getDefaultToolkit().beep();
			}
			else
			{
				ret = allParents.get(0);
				doneSelecting = true;
			}
		}
		return ret;
	}

	public String getCommandName()
	{
		return "Add to reference copy command";
	}

	private void selectProxyParents(Solution solution, boolean select)
	{
		Iterator<EntityProxyParent> iter = new TypeIterator<EntityProxyParent>(solution.children(), new EntityProxyParentFilter()).iterator();
		while (iter.hasNext())
		{
			EntityProxyParent entity = iter.next();
			entity.setSelected(select);
		}
	}

	/**
	 * The command is enabled only when at least one proxy parent exists and collectEntities finds
	 * at least one entity to add.
	 */
	public static boolean isCommandEnabled(Solution solution)
	{
		boolean parentsAvailable = EntityProxyUtilities.getAllProxyParents(solution).isEmpty() ? false : true;
		boolean entitiesAvailable = ReferenceCopyCommand.collectEntities(solution).isEmpty() ? false : true;
		return parentsAvailable && entitiesAvailable;
	}
}
