/*
 * Action that starts an interactive shape edit of one polygon entity. Each event only schedules a
 * named task on the ICE event queue. When that task runs, it gathers optional snap targets and
 * then runs a ModifyPolygonCommand for the stored entity and polyID through the command console.
 */
package com.dalmedex.icebox.icecore.simplepolygon.util;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class EditSimplePolygonEntityAction implements ActionListener {
	
	private SimplePolygonEntity entityToEdit;
	private String polyID;
	
	public EditSimplePolygonEntityAction(SimplePolygonEntity entity, String polyID){
		entityToEdit = entity;
		this.polyID = polyID;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("EditPolygonEntityShape") {
			
			@Override
			public void executeTask() {
				List<DXFEntity> dxfLines = null;
				// Snap targets are gathered only when the entity's Snap_To_DXF_Lines attribute is
				// true. The list is created lazily, so it stays null when the attribute is off and
				// also when the solution has no DXF children.
				if(entityToEdit.getAspect(IceAttributesProvisoryAspect.class).booleanValue("Snap_To_DXF_Lines")){
					for(DXFEntity dxfEntity : NodeAspectUtilities.getFilteredChildren(IceBoxApp.getMainPanel().getSolution(), new EntityClassFilter<>(DXFEntity.class))){
						if(dxfLines == null){
							dxfLines = new ArrayList<DXFEntity>();
						}
						dxfLines.add(dxfEntity);
					}
				}
				// The command receives the main panel, the entity, the polyID and the possibly
				// null DXF list, and runs through the console's scheduleExecuteAndWait.
				ModifyPolygonCommand command = new ModifyPolygonCommand(IceBoxApp.getMainPanel(), entityToEdit, false, true, polyID, dxfLines);
				command.scheduleExecuteAndWait(CommandModule.getIceConsole());		
			}
		});

	}

}
