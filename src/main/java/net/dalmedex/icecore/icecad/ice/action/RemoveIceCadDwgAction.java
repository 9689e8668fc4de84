/*
 * Box action that runs a RemoveIceCadDwgCommand for the main panel through the command module's
 * console. It is visible only under the same useCADButton() check as the export action.
 */
package net.dalmedex.icecore.icecad.ice.action;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.icecad.ice.commands.ice.RemoveIceCadDwgCommand;

public class RemoveIceCadDwgAction extends IceBoxAction {

	public static final String TITLE = "Save and Remove AutoCAD Drawing";
	
    public RemoveIceCadDwgAction(){
    	super(RemoveIceCadDwgAction.TITLE, null);
    }

    @Override
    public void boxActionPerformed(IceBoxMainPanel mainPanel) {
    	// The command asks for confirmation, saves a copy of the drawing and then closes the
    	// linked document, so this action adds no checks of its own.
    	new RemoveIceCadDwgCommand(mainPanel).scheduleExecuteAndWait(CommandModule.getIceConsole());
    }
    
    @Override
    public  boolean isVisible()
    {
    	return IceBoxMainPanel.useCADButton();
    }
}
