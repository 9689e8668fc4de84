/*
 * Handles UNDO_CAD_COMMAND through the no-repaint base class, which supplies the solution. It runs
 * the command module's undo on that solution and reports under RESET_UNDO whether the application
 * requires the AutoCAD undo history to be cleared.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UndoCADCommand extends AbstractNoCadRepaintCommand {

	private static final String RESET_UNDO_KEY = "RESET_UNDO";

	public UndoCADCommand(IceCadIceApp iceCadIceApp) {
		super(iceCadIceApp);
	}

    public void doInvoke(Solution solution, MessageData parameters, MessageData returnObject) {
    	CommandModule commandModule = CommandModule.getInstance(solution);
		commandModule.executeUndoCommand(solution);
		// The flag is read after the undo has run, so any change the undo made to it is reflected
		// in the reply.
		returnObject.putBoolean(RESET_UNDO_KEY, getIceCadIceApp().requiresAutoCADUndoClear());
	}

    public String getType() {
		return MessageCreateableType.UNDO_CAD_COMMAND.toString();
	} 	
	
}
