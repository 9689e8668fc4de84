/*
 * Requests the current block selection from the CAD side with no payload and hands back the raw
 * reply. Parsing it is left to the caller, and invoke failures propagate as
 * CommandInvokeException.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetSelectedBlocksCommand extends AbstractIceCadCommandInvoker {
	
	GetSelectedBlocksCommand() {}

	@Override
	public String getType() {
		return TYPE;
	}
	
	private static final String TYPE = "GET_SEL_BLKS";
	
	public MessageData getSelectedBlocksData() throws CommandInvokeException {
		return getProxy().invoke(null);
	}

}
