/*
 * Checks that the CAD side answers by sending an empty request. ping returns true on any reply and
 * otherwise throws CommandInvokeException, so it never returns false.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

public class PingCommand extends AbstractIceCadCommandInvoker {

	private static final String TYPE = "PING";
	
	public boolean ping() throws CommandInvokeException {
		getProxy().invoke(null);
		return true;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
