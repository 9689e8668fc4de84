/*
 * Selects the entities behind report table rows. The constructor copies a map from row id to
 * entity list. isActive and interact both pass the requested ids through the private aspect
 * stream, which yields each IceSelectionProvisoryAspect found on the mapped entities. isActive is
 * true when at least one such aspect exists. interact clears the solution's selection and picks,
 * marks every found aspect selected, then schedules a FireSelectionEventsCommand on the event
 * queue for the current application solution.
 */
package com.dalmedex.icebox.icecore.reporttable.interactions;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.BaseReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionArguments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.FireSelectionEventsCommand;

import org.apache.commons.lang.NullArgumentException;

/**
 *	Basic table reportable table interaction whose purpose is to 
 *	use table selection aspect to create and perform the appropriated selection
 *	over entities and perform {@link FireSelectionEventsCommand} in order to notify 
 *	selection changes
 *
 */
public class BasicItemSelectionInteraction extends BaseReportTableInteraction
{
	///	Interaction Constants ///
	public static final String BASIC_SELECTION_INTERACTION_ID = "BasicSelectionInteraction";
	
	///	Private Attributes ///
	private final Solution solution;
	private final Map<String, List<IceEntity>> itemsMap;
	
	///	Constructors ///
	public BasicItemSelectionInteraction(Map<String, List<IceEntity>> itemsMap, Solution solution)
	{
		//	Validations
		if(itemsMap == null)
		{
			throw new NullArgumentException("itemsMap");
		}
		
		// Each list is copied into a new ArrayList, so later edits to the caller's lists do not
		// reach this interaction; a null list value makes the copy throw NullPointerException.
		this.itemsMap = itemsMap.entrySet().stream().collect(Collectors.toMap(map -> map.getKey(), map ->  new ArrayList<>(map.getValue())));
		
		if(solution == null)
		{
			throw new NullArgumentException("solution");
		}
		
		this.solution = solution;
	}
	
	///	Base Methods ///
	@Override
	public boolean isActive(List<String> sourceItemsIds)
	{
		boolean full = false;
		
		if(sourceItemsIds != null)
		{
			// findAny is lazy, so the stream stops at the first aspect found instead of walking
			// every row.
			full = this.getEntitySelectionAspects(sourceItemsIds).findAny().isPresent();
		}
		
		return full;
	}
	
	@Override
	public void interact(ReportTableInteractionArguments arguments)
	{
		if(arguments.getSourceItemIds() != null)
		{
			// Clearing first means only the entities of the given rows end up selected.
			this.solution.unSelectAll();
			this.solution.clearPickedEntities();
			
			this.getEntitySelectionAspects(arguments.getSourceItemIds())
				.forEach(selAsp -> selAsp.setSelected(true));
	
			//	Select & Fire Selection
			ICEEventQueue.scheduleCommand
			(
				new FireSelectionEventsCommand(IceBoxApp.getCurrentSolution(), true), 
				"Fire Selection Events after items selection"
			);
		}
		
	}

	///	Private Methods ///
	private Stream<IceSelectionProvisoryAspect> getEntitySelectionAspects(List<String> sourceItemsIds)
	{
		// Unmapped ids and entities without the aspect are dropped. For ids [a, x], where x is
		// unmapped and a maps to [e1, e2] with only e1 carrying the aspect, the stream yields one
		// aspect.
		return sourceItemsIds.stream()
			.map(id -> this.itemsMap.get(id))
			.filter(p -> p != null)
			.flatMap(p -> p.stream())
			.map(e -> e.findAspect(IceSelectionProvisoryAspect.class))
			.filter(p -> p != null);
	}
		
}
