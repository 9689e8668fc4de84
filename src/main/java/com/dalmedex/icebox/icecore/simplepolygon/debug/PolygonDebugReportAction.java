/*
 * Action listener that produces the grid debug report for one polygon entity. Rather than running
 * the command inside the listener, it queues a task named DebugReportGridInfo on the ICE event
 * queue. That task then schedules the report command through the command console.
 */
package com.dalmedex.icebox.icecore.simplepolygon.debug;

import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class PolygonDebugReportAction implements ActionListener {
    private SimplePolygonEntity entityToReport; 
    
    public PolygonDebugReportAction(SimplePolygonEntity entity) {
        this.entityToReport = entity;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("DebugReportGridInfo") {
            
            @Override
            public void executeTask() {
                new GridDebugReportCommand(entityToReport).scheduleExecuteAndWait(CommandModule.getIceConsole());
            }
        });
    }
}
