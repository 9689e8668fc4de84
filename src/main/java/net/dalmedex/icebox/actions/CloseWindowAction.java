/*
 * Runs on the ICE event queue when a window is closed. It first checks the ICEcad link, then
 * either shuts down the application, with an optional save prompt, or closes only this view when
 * other application windows remain.
 */
package net.dalmedex.icebox.actions;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.ShutdownCommand;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

import org.apache.log4j.Logger;

public class CloseWindowAction extends IceQueueExecutable {
	
	private static Logger logger = Logger.getLogger(CloseWindowAction.class);
	
	private IceBoxMainPanel mainPanel;
	
	public CloseWindowAction(IceBoxMainPanel mainPanel) {
		super("Close Window Action");
		this.mainPanel = mainPanel;
	}

	/**
	 * @see net.lanmerex.icebox.canvas2d.IceQueueExecutable#executeTask()
	 */
	public void executeTask() {
		// Checks the ICEcad link before anything else, so a lost connection is reported even when
		// only a view is closed.
		checkCadLink();
		
		// See if we still have more IceBoxMainPanels to deal with
		if(IceApp.iceApps.size()==1){
			Solution solution = this.mainPanel.getSolution();
			// The save dialog appears only when confirmation on exit is enabled and the ICE file
			// is modified. Otherwise shutdown is scheduled at once.
			if(IceBoxApp.CONFIRM_ON_EXIT && solution.isIceFileModified()){
				logger.trace("Closing ICEbox - files modified, requesting save...");
				boolean cancel = IceBoxMainPanel.showSaveConfirmDialog(this.mainPanel, this.mainPanel);
				// Shutdown is scheduled only when the dialog returns false. Otherwise the
				// application stays open.
				if(!cancel){
					new ShutdownCommand(solution, this.mainPanel.getRender3D()).scheduleExecute(null);
				}
			} else {
				logger.trace("Closing ICEbox - no files modified.");
				new ShutdownCommand(solution, this.mainPanel.getRender3D()).scheduleExecute(null);
			}
		} else {
			this.mainPanel.closeIceBoxView();				
		}
	}

	/**
	 * Acts only when an ICEcad link exists, reports itself connected and then fails a ping. In
	 * that case it closes the link and reports a crash with an IllegalStateException.
	 */
	private void checkCadLink() {
		IceCadIceApp icecad = IceApp.getIceCadIceApp();
		if(icecad != null){
			if(icecad.isConnected()){
				if(!icecad.ping()){
					icecad.close(true);
					String msg = "ICEcad lost connection unexpectedly";
					IceExceptionHandler.handleCrash(msg, new IllegalStateException(msg));
				}
			}
		}
	}
	
}
