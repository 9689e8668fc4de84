package com.dalmedex.icebox.icecore.reporttable.interactions;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.BaseReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionArguments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;

import org.apache.commons.lang.NullArgumentException;

/**
 * Basic table reportable table property editor interaction whose purpose is to 
 * select the handled entities and open the appropriated {@link AttributeExplorerMainFrame} 
 * over them.
 * 
 * This interaction comes with special purpose parameter {@link PropertyEditorInteraction#showFinishesTab}
 * that, when set to true, opens the explorer on the finishes tab instead of the properties tab.
 *
 */
public class PropertyEditorInteraction extends BaseReportTableInteraction
{	
	///	Interaction Constants ///
	public static final String PROPERTY_EDITOR_INTERACTION_ID = "Properties";
	public static final String FINISH_EDITOR_INTERACTION_ID = "Finishes";
	
	///	Private Attributes ///
	private final Solution solution;
	private final Map<String, IceEntity> itemsMap;
	/**
	 * Picks the tab the explorer opens on. The other two modes passed are the same in both cases.
	 */
	private final boolean showFinishesTab;

	///	Constructors ///
	public PropertyEditorInteraction(Map<String, IceEntity> itemsMap, Solution solution, boolean showFinishesTab)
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
		this.showFinishesTab = showFinishesTab;
	}
	
	///	Base Methods ///
	@Override
	public boolean isActive(List<String> sourceItemsIds)
	{
		// Any non-empty id list activates the interaction, with no lookup in the map.
		return sourceItemsIds != null && !sourceItemsIds.isEmpty();
	}

	@Override
	public void interact(ReportTableInteractionArguments arguments)
	{
		//	Just look for items that are IceSelectionProvisoryAspect
		//	implementers in order to perform selection
		List<String> sourceItemsIds = arguments.getSourceItemIds();
		
		if(sourceItemsIds != null)
		{
			// The explorer only receives the solution, so the rows reach it through the selection
			// set here. Clearing first keeps earlier selections out.
			this.solution.unSelectAll();
			this.solution.clearPickedEntities();
			
			for (String sourceItemId : sourceItemsIds)
			{
				IceEntity sourceEntitiy = this.itemsMap.get(sourceItemId);
				
				if(sourceEntitiy == null)
				{
					continue;
				}
				
				// Entities without the selection aspect are left unselected and do not reach the
				// explorer.
				IceSelectionProvisoryAspect provAspect = sourceEntitiy.getAspect(IceSelectionProvisoryAspect.class);

				if(provAspect != null)
				{
					provAspect.setSelected(true);
				}
			}

			//	Opens attribute explorer main frame for the appropiated list of items to handle
			ICEEventQueue.scheduleEvent(new IceQueueExecutable()
			{
				// Runs later from the ICE event queue, after the selection above is already in
				// place.
				@Override
				public void executeTask()
				{
					// The first mode argument sets the starting tab, FINISH_EDITOR here and
					// PROPERTY_EDITOR otherwise.
					if (showFinishesTab)
					{
						AttributeExplorerMainFrame.showInstance(solution, 
								IceBoxApp.getMainPanel().getMainWindow(),
								AttributeExplorerMode.AE_MODES.FINISH_EDITOR, 
								AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, 
								AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
					}
					else
					{
						AttributeExplorerMainFrame.showInstance(solution, 
								IceBoxApp.getMainPanel().getMainWindow(),
								AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, 
								AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, 
								AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
					}
				}
			});
		}
		
		
	}
	
}
