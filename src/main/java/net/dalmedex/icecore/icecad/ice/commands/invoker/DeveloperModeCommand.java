/*
 * Tells CAD to enter developer mode, at most once per instance, because the synchronized flag
 * check lets only the first startDevMode call send the message.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

public class DeveloperModeCommand extends AbstractIceCadCommandInvoker {

	private static final String TYPE = "DEV_MODE";

	private boolean debugOn = false;

	 DeveloperModeCommand() {
		super();
	}

	public synchronized void startDevMode()  throws CommandInvokeException {
		if (!debugOn) {
			// The flag is set before the call, so later calls do not retry a call that failed.
			debugOn = true;
			getProxy().invoke(null);
		}
	}

	public String getType() {
		return TYPE;
	}

}
