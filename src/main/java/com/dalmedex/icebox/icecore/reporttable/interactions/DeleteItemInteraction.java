package com.dalmedex.icebox.icecore.reporttable.interactions;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.BaseReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionArguments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

import org.apache.commons.lang.NullArgumentException;

/**
 *	Basic table item delete interaction whose purpose is to 
 *	use the CommandModuleWork delete action through a private command in order to delete the items
 *	over the persisted {@link IceEntity}
 */
public class DeleteItemInteraction extends BaseReportTableInteraction
{
	///	Determine the type of this interaction ///
	public static final String DELETE_INTERACTION_ID = "Delete";
	
	///	Private Attributes ///
	private final Solution solution;
	/**
	 * One entity per row id, held in a copy of the caller's map.
	 */
	private final Map<String, IceEntity> itemsMap;
	
	///	Constructors ///
	public DeleteItemInteraction(Map<String, IceEntity> itemsMap, Solution solution)
	{
		if(itemsMap == null)
		{
			throw new NullArgumentException("itemsMap");
		}
		
		this.itemsMap = new HashMap<>(itemsMap);
		
		if(solution == null)
		{
			throw new NullArgumentException("solution");
		}
		
		this.solution = solution;
	}
	
	///	Base Members ///
	@Override
	public boolean isActive(List<String> sourceItemsIds)
	{
		// Any non-empty id list activates the interaction. The ids are not checked against the map
		// here.
		return sourceItemsIds != null && !sourceItemsIds.isEmpty();
	}

	@Override
	public void interact(ReportTableInteractionArguments arguments)
	{
		List<String> sourceItemIds = arguments.getSourceItemIds();
		
		//	Delete working zone
		if(sourceItemIds != null && !sourceItemIds.isEmpty())
		{
			//	Determine entities to perform the selection and use the delete action
			List<IceEntity> entitiesToDelete = sourceItemIds.stream()
				.map(item -> this.itemsMap.get(item))
				.filter(entity -> entity != null)
				.collect(Collectors.toList());
			
			if(!entitiesToDelete.isEmpty())
			{
				// scheduleExecute queues the command, so the entities captured here are deleted
				// later, not during this call.
				new Command(this.solution, true)
				{
					@Override
					protected boolean doAction() throws CommandException
					{
						// The delete action works on the current selection. The selection is
						// therefore cleared and rebuilt from the rows before deleteDoAction runs.
						this.solution.unSelectAll();
						this.solution.clearPickedEntities();
						
						for (IceEntity entity : entitiesToDelete)
						{
							IceSelectionProvisoryAspect selAsp = entity.getAspect(IceSelectionProvisoryAspect.class);
							
							if(selAsp != null)
							{
								selAsp.setSelected(true);
							}
						}
							
						CommandModuleWork.deleteDoAction(solution, null);
						// Model events are fired after the deletion, so listeners see the entities
						// already removed.
						this.solution.fireModelEvents();
						
						return true;
					}
				}.scheduleExecute();
			}
		}
		
	}
	
}
