/*
 * Swing action that opens a dialog describing a typical solution, based on the product palette
 * tree's current selection. When the dialog returns an OK result together with a stamp container,
 * a stamp-creation command is queued on the ICE event queue. The isDev flag set at construction is
 * passed through to that command.
 */
package net.dalmedex.icebox.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CreateStampCommand;
import net.dalmedex.icebox.palette.createstamp.IteStampContainer;
import net.dalmedex.icebox.palette.createstamp.ui.CreateTypicalDialog;

public class CreateTypicalAction extends AbstractAction {
		
	private static final long serialVersionUID = 1560915205964072829L;
	
	private static final String ACTION_NAME = "Create Typical Solution";
	private IceBoxMainPanel mainPanel;
	/**
	 * Passed unchanged to CreateStampCommand; the one-argument constructor sets it to false.
	 */
	private boolean isDev = false;
	
	public CreateTypicalAction(IceBoxMainPanel mainPanel) {
		this(mainPanel, false);
	}
	
	public CreateTypicalAction(IceBoxMainPanel mainPanel, boolean isDev) {
		super(ACTION_NAME);
		this.mainPanel = mainPanel;
		this.isDev = isDev;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		createTypial();
	}

	/**
	 * The button result is read right after the dialog is built. Only a result of 0 with a
	 * non-null container leads to a queued command.
	 */
	private void createTypial() {
		
		TreePath selectionPath = mainPanel.getRender2D().getIce2dPanel().getIce2dProductPalette().getProductPaletteTree().getSelectionPath();

		CreateTypicalDialog fileName =  new CreateTypicalDialog(this.mainPanel.getMainFrame(), selectionPath, "Create Typical Stampable Information", "New Typical Solution", "");
		if(fileName.getButtonResult() == 0){
			//ok was selected
			IteStampContainer stampContainer = fileName.getIteContainer();
			if(stampContainer != null){
				queueStampCommand(stampContainer);
			}
		}
	}
	
	/**
	 * Wraps the work in a task on the ICE event queue, so the command is built and run there and
	 * not on the calling thread. The scheduled task then waits until the command has executed.
	 */
	private void queueStampCommand(final IteStampContainer container){
		ICEEventQueue.scheduleEvent(new IceQueueExecutable(ACTION_NAME) {
			public void executeTask() {
				CreateStampCommand createStampCommand = new CreateStampCommand(mainPanel.getSolution(), container, mainPanel.getPanel2D(), isDev);
				mainPanel.getCommandModule();
				createStampCommand.scheduleExecuteAndWait(CommandModule.getIceConsole());
			}
		});
	}

}
