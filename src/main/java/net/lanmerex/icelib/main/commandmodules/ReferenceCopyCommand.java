/*
 * Creates a new reference-copy parent from the selected entities and adds it to the solution. If
 * it is attached, the command then starts stamp insertion of a proxy of it in the main 2D view.
 * collectEntities decides which entities qualify, and ReferenceCopyAddCommand and both enabled
 * checks use it too.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.HashSet;
import java.util.Set;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.palette.insertion.InserterFactory;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class ReferenceCopyCommand
	extends Command
{

	private Set<EntityObject>	entities;

	public ReferenceCopyCommand(CommandInterator commandInterator)
	{
		super(commandInterator, true);
		this.entities = collectEntities(commandInterator.getSolution());
	}

	@Override
	protected boolean doAction()
	throws CommandException
	{
		boolean ret = false;
		// With nothing collected, no parent is created and the command returns false.
		if (!entities.isEmpty())
		{
			EntityProxyParent parentProxy = null;
			TypeObject proxyType = Solution.getWorldTypes().get("EntityProxyParentType");
			OptionObject proxyOption = Solution.getWorldOptions().get("EntityProxyParent");
			parentProxy = new EntityProxyParent("", proxyType, proxyOption);
			for (EntityObject entity : entities)
			{
				parentProxy.addReferenceEntity(entity, false);
			}
			getSolution().addEntity(parentProxy);
			getSolution().fireModelEvents();
			ret = true;
			// The stamp starts only if adding the parent gave it a parent. The proxy goes into its
			// own one-entity solution so that the STAMP inserter works on that proxy alone.
			if (parentProxy != null && parentProxy.getParent() != null)
			{
				// place a stamp of the new reference copy
				EntityProxy proxy = new EntityProxy(parentProxy);
				Solution singleProxySolution = new Solution();
				singleProxySolution.addToTree(proxy);
				InserterFactory.getInserter(singleProxySolution, DrawMode.STAMP)
						.insert(singleProxySolution, IceBoxApp.getMainPanel().getRender2D());
			}
		}
		return ret;
	}

	/**
	 * For each selected EntityObject, walks up its parent chain and keeps each entity on it that
	 * is a direct child of the solution, can be proxied and has no proxy parent yet. Selecting a
	 * nested part therefore yields its top-level owner. Since the result is a set, several
	 * selections under one owner add it once.
	 */
	public static Set<EntityObject> collectEntities(Solution solution)
	{
		Set<EntityObject> ret = new HashSet<EntityObject>();
		for (Selectable entitySelectable : solution.getSelectedEntities())
		{
			if (entitySelectable instanceof EntityObject)
			{
				EntityObject entity = (EntityObject)entitySelectable;
				while (entity != null)
				{
					if (entity.getParentEntity() == solution && entity.canBeProxied() && entity.getProxyParent() == null)
					{
						ret.add(entity);
					}
					entity = entity.getParentEntity();
				}
			}
		}
		return ret;
	}

	public static boolean isCommandEnabled(Solution solution)
	{
		return collectEntities(solution).size() > 0 ? true : false;
	}
}
