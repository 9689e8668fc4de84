/*
 * Returns a command invoker looked up by class, typed as that class.
 */
package com.dalmedex.icebox.icecore.tweaker;

public interface TweakerService {
	public <T extends TweakerCommandInvoker<?>> T getTweakerCommandInvoker(Class<T> type);
}
