/*
 * Handles UPDATE_CLIP by having the command module for the current solution run its ICEcad copy
 * command with the application object; the parameters and reply are unused.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateClipboardCommand extends AbstractIceCadCommandInvokeable {

	public UpdateClipboardCommand(IceCadIceApp iceCadIceApp) {
		super(iceCadIceApp);
	}

	public void invoke(MessageData parameters, MessageData returnObject) throws Exception {
		CommandModule commandModule = CommandModule.getInstance(getIceCadIceApp().getSolution());
		commandModule.executeIceCadCopyCommand(getIceCadIceApp());
	}

   public String getType() {
		return MessageCreateableType.UPDATE_CLIP.toString();
	} 	
	
	
	
}
