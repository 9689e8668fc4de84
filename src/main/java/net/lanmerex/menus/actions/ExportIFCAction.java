/*
 * Queued task that calls the IFC utilities' build step first, without opening a viewer window.
 * Then, only when a current solution exists, it schedules an IFC export command for that solution
 * and the shared 3D view instance; with no current solution nothing is exported.
 */
package net.lanmerex.menus.actions;

import java.io.File;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.ifcexport.IFCExportCommand;
import net.lanmerex.icelib.main.commandmodules.ifcexport.IFCExportUtilities;

import org.apache.log4j.Logger;

public class ExportIFCAction extends IceQueueExecutable {
	public static Logger logger = Logger.getLogger(ExportIFCAction.class);
	
	public static File currentDirectory; 
	
	public ExportIFCAction(){
		super("Exporting IFC");
	}

	@Override
	public void executeTask() {
		IFCExportUtilities.build3DWithoutOpeningWindow();
		Solution currentSolution = IceBoxApp.getCurrentSolution();
		if(currentSolution != null){
			new IFCExportCommand(currentSolution,ControlView3D.getAnInstance()).scheduleExecute(null);
		}
	}

	@Override
	public boolean allowStaticTimer() {
		return true;
	}
}
