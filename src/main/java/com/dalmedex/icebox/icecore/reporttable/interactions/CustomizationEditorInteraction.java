package com.dalmedex.icebox.icecore.reporttable.interactions;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.ui.KingMakerCustomizationEditor;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.BaseReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionArguments;
import com.dalmedex.icebox.icecore.ui.utils.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.lanmerex.icelib.main.Solution;

import org.apache.commons.lang.NullArgumentException;

/**
 * Class that implements logic to support management of the Customization editor
 * used in King Maker, relying on {@link KingMakerCustomUtilities}.
 *
 *	Its required parameters by construction include the basic selection interaction
 */
public class CustomizationEditorInteraction extends BaseReportTableInteraction
{
	///	Private Attributes ///
	public static final String CUSTOMIZATION_EDITOR_INTERACTION_ID = "CustomizationEditorInteraction";
	private final Solution solution;
	private final ReportTableInteraction selectionInteraction;
	/**
	 * A copied map of row id to entities, as in the basic selection interaction.
	 */
	private final Map<String, List<IceEntity>> itemsMap;
	
	///	Constructors ///
	public CustomizationEditorInteraction(Map<String, List<IceEntity>> itemsMap ,Solution solution, ReportTableInteraction selectionInteraction)
	{
		//	Validations
		if(itemsMap == null)
		{
			throw new NullArgumentException("itemsMap");
		}
		
		this.itemsMap = itemsMap.entrySet().stream().collect(Collectors.toMap(map -> map.getKey(), map ->  new ArrayList<>(map.getValue())));
		
		if(solution == null)
		{
			throw new NullArgumentException("solution");
		}
		
		this.solution = solution;
		
		if(selectionInteraction == null)
		{
			throw new NullArgumentException("selectionInteraction");
		}
		
		this.selectionInteraction = selectionInteraction;
	}
	
	///	Base Methods ///
	
	@Override
	public boolean isActive(List<String> sourceItemsIds)
	{
		boolean full = false;
		
		//	Just activate for one item selection
		if(sourceItemsIds != null && sourceItemsIds.size() == 1)
		{
			List<IceEntity> sourceEntities = this.itemsMap.get(sourceItemsIds.get(0));
			
			if(sourceEntities != null && !sourceEntities.isEmpty())
			{
				//	If it is able to be customized it is active
				full = KingMakerCustomUtilities.entitySupportsCustomization(sourceEntities.get(0)) != null;
			}
			
		}
		
		return full;
	}

	@Override
	public void interact(ReportTableInteractionArguments arguments)
	{
		//	Solve first selection part
		if(this.selectionInteraction.isActive(arguments.getSourceItemIds()))
		{
			// Selection runs first because the customization check below reads the solution's
			// current selection, not the row ids.
			this.selectionInteraction.interact(arguments);
		}
		
		//	Solve Customization, opening the editor on the EDT
		if(KingMakerCustomUtilities.selectedEntitySupportsCustomization(this.solution) != null)
		{
			// Swing work is handed to the EDT. The top-level component is looked up there, when
			// the lambda runs.
			UIUtils.executeInEDT(() -> 
			{
				KingMakerCustomizationEditor.getInstance(this.getTopLevelComponent(arguments.getSource()), this.solution);
			});
		}
	}
	
	///	Private Methods ///
	
	private Component getTopLevelComponent(Object source)
	{
		Container icTopLevelComponent = null;
		JComponent jComp = null;
		
		//	Handle the posibilities for this argument
		if(source instanceof JMenuItem)
		{
		    // For a menu item, the parent is cast to JPopupMenu and its invoker is used, which is
		    // the component the menu was opened on. A ClassCastException is thrown if the parent
		    // is not a popup menu or the invoker is not a JComponent.
		    jComp = (JComponent)((JPopupMenu)(((JMenuItem)source).getParent())).getInvoker();
		}
		else if(source instanceof Component)
		{
			// Any other Component is cast to JComponent, so a plain AWT component throws
			// ClassCastException.
			jComp = (JComponent)source;
		}
		
		//	Tries to get top level ancestor
		if(jComp != null)
		{
			icTopLevelComponent = jComp.getTopLevelAncestor();
		}
		
		// Null when the source is neither kind or has no top-level ancestor. The editor then
		// receives a null parent.
		return icTopLevelComponent;
	}

}
