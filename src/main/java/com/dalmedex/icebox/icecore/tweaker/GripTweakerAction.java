/*
 * Action interface that reports a named grip on a host being moved.
 */
package com.dalmedex.icebox.icecore.tweaker;

public interface GripTweakerAction extends TweakerAction {
	public void gripMoved(float x, String gripName, long hostId);
}
