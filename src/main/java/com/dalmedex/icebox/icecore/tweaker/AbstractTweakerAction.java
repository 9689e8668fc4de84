/*
 * Base tweaker action that passes a created notification to the TweakerCommand registered for the
 * subclass's command class, looked up through TweakerManager on each call.
 */
package com.dalmedex.icebox.icecore.tweaker;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandMethod;

public abstract class AbstractTweakerAction<T extends TweakerCommand<?>> implements TweakerAction {

	@Override
	@ForgedCommandMethod
	public void created(long senderId, long invocationId) {
		getTweakerCommand().created(senderId, invocationId);
	}
	
	protected T getTweakerCommand() {
		return TweakerManager.getInstance().getTweakerCommand(getTweakerCommandClass());
	}
	
	protected abstract Class<T> getTweakerCommandClass();

}
