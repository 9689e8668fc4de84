/*
 * Queued task that creates a 3D view without a window if none exists yet, then polls every 50 ms
 * until the view reports it has been built once. After that it schedules a WRL export of the
 * current solution with that view. The wait has no timeout, so the thread running this task blocks
 * until the first build finishes.
 */
package net.lanmerex.menus.actions;

import java.io.File;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.exportvrml.WRLExportCommand;
import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;

public class ExportWRLAction extends IceQueueExecutable {
	public static Logger logger = Logger.getLogger(ExportWRLAction.class);
	
	public static File currentDirectory; 
	
	public ExportWRLAction(){
		super("Exporting WRL");
	}

	@Override
	public void executeTask() {
	    if(ControlView3D.getAnInstance() == null)
	    {
	      ControlView3D.start3DWithoutOpeningWindow();
	    }
	    
	    // wait until the 3D view has been built at least once
	    while(!ControlView3D.isBuiltOnce())
	    {
	      try{
	        Thread.sleep(50);
	      } catch(InterruptedException e){
	        e.printStackTrace();
	      }
	    }
	    
		Solution currentSolution = IceBoxApp.getCurrentSolution();
		// No export is scheduled when there is no current solution.
		if(currentSolution != null){
			new WRLExportCommand(currentSolution, ControlView3D.getAnInstance()).scheduleExecute(null);
		}
	}

	@Override
	public boolean allowStaticTimer() {
		return true;
	}
}
