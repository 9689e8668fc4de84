/*
 * Handles the SET_ICE_FILE_MOD message by flagging the application's current solution as having a
 * modified ICE file; it ignores the parameters and writes nothing to the reply.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * This command marks the ICE file as modified.
 *
 */
public class SetIceFileModifiedIceCadCommand extends	AbstractIceCadCommandInvokeable {

	public SetIceFileModifiedIceCadCommand(IceCadIceApp iceCadIceApp) {
		super(iceCadIceApp);
	}

    public void invoke(MessageData parameters, MessageData returnObject) throws Exception {

		getIceCadIceApp().getSolution().setIceFileModified(true);

	}

   public String getType() {
		return MessageCreateableType.SET_ICE_FILE_MOD.toString();
	} 	
	
	
}
