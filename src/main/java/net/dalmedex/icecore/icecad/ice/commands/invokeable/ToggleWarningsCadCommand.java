/*
 * Handles the ICEWARNING message by firing the warning menu's box action with a null event, so the
 * toggle runs the same code as the menu; it reads no parameters and writes no reply data.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.menus.Menus;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ToggleWarningsCadCommand extends AbstractFireModelEventsIceCadCommand {

	public ToggleWarningsCadCommand(IceCadIceApp iceCadIceApp) {
		super(iceCadIceApp);
	}
	
	@Override
	protected void doInvoke(MessageData parameters, MessageData returnObject) throws Exception {
		Menus.getInstance().warningUndefinedAction.boxActionPerformed(null);
	}

	public String getType() {
		return MessageCreateableType.ICEWARNING.toString();
	} 	
}
