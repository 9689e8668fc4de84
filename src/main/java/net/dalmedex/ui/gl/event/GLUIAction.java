package net.dalmedex.ui.gl.event;

/**
 * What a HUD control does when used.
 */
public interface GLUIAction
{
	public void doAction();
}
