/*
 * Box action that builds an ExportIceCadDwgCommand for the main panel and runs it through
 * scheduleExecuteAndWait on the command module's console. It is visible only while
 * IceBoxMainPanel.useCADButton() returns true.
 */
package net.dalmedex.icecore.icecad.ice.action;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.icecad.ice.commands.ice.ExportIceCadDwgCommand;

public class ExportIceCadDwgAction extends IceBoxAction {
	
	public static final String TITLE = "Export AutoCAD Drawing";
	
    public ExportIceCadDwgAction(){
    	super(TITLE, null);
    }

    @Override
    public void boxActionPerformed(IceBoxMainPanel mainPanel) {
    	// The command does its own checks for a connected document and unsaved changes, so this
    	// action only creates and schedules it.
    	new ExportIceCadDwgCommand(mainPanel).scheduleExecuteAndWait(CommandModule.getIceConsole());
    }
    
    @Override
    public  boolean isVisible()
    {
    	return IceBoxMainPanel.useCADButton();
    }
}
