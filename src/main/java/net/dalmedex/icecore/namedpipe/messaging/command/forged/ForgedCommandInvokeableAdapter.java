package net.dalmedex.icecore.namedpipe.messaging.command.forged;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * The command created for a forged command invokeable: each invocation runs the forged command
 * method it names on the target.
 */
public class ForgedCommandInvokeableAdapter extends AbstractCommandInvokeable {

	private final String type;
	private final Object target;

	public ForgedCommandInvokeableAdapter(String type, Object target) {
		this.type = type;
		this.target = target;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void invoke(MessageData data, MessageData returnData) throws Exception {
		ForgedCalls.run(target, data, returnData);
	}
}
