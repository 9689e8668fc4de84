/*
 * Turns an edit in one attribute display component into an update command for the entity. doAction
 * defers the work to the ICE event queue. Only when that task runs does it read the component's
 * attribute key and current value and wrap them as a single-entry map. It then schedules an
 * UpdateKingMakerCustomCommand on the command console, the same command the 2D customization panel
 * issues.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.commands.UpdateKingMakerCustomCommand;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomizationEditorAspect;
import com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents.CustomizationEditorAttributeComponent;
import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponentListener;

import java.util.HashMap;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class CustomizationEditorFieldListener implements AttributeDisplayComponentListener
{

    private KingMakerCustomizationEditor editorFrame;
    private Solution solution;
    private CustomizationEditorAttributeComponent component;
    private KingMakerCustomizationEditorAspect aspect;
    private IceEntity iceEntity;
    
	public CustomizationEditorFieldListener(IceEntity entity, KingMakerCustomizationEditorAspect aspect, KingMakerCustomizationEditor editorFrame, 
			Solution solution, CustomizationEditorAttributeComponent component) 
	{
		this.solution = solution;
	    this.editorFrame = editorFrame;
	    this.component = component;
	    this.aspect = aspect;
	    this.iceEntity = entity;
	}

	public void doAction() {
		ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
			public void executeTask() 
			{
				// Reading inside the queued task means that a value changed between doAction and
				// execution is the one sent, not the value at the time of the event.
				Attribute currentAtt = component.getAttribute();
				HashMap<String, String> attributesToChange = new HashMap<String, String>();
				attributesToChange.put(currentAtt.getKey(), component.getValue());
				
				new UpdateKingMakerCustomCommand(iceEntity, solution, aspect, attributesToChange, editorFrame)
		        	.scheduleExecute(CommandModule.getIceConsole());
			}});
	}
	
}
