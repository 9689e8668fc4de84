/*
 * Handles the ICECAD_CRITICAL message by passing a critical-error exception to the application's
 * crash handler. The exception text comes from the CRASH parameter when it is present, and is
 * otherwise a fixed lost-connection message.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.icecad.ice.exception.IceCadCriticalErrorException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ThrowCriticalErrorCommand extends AbstractIceCadCommandInvokeable {
	public final static String CRASH_KEY = "CRASH";


	public ThrowCriticalErrorCommand(IceCadIceApp iceCadIceApp) {
		super(iceCadIceApp);
	}

	public void invoke(MessageData parameters, MessageData returnObject) throws Exception {
		String message ;
		// Any string sent under CRASH replaces the default text, whatever it contains.
		if (parameters.containsString(CRASH_KEY)) {
			message = parameters.getString(CRASH_KEY);
		} else {
			message = "ICEcad lost connection unexpectedly";
		}
		IceExceptionHandler.handleCrash("ICEcad critical error", new IceCadCriticalErrorException(message));
	}

	public String getType() {
		return MessageCreateableType.ICECAD_CRITICAL.toString();
	} 	
}
