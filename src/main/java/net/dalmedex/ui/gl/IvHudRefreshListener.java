package net.dalmedex.ui.gl;

/**
 * Told when the HUD is shown or hidden, so the view keeps rendering while it is on.
 */
public interface IvHudRefreshListener
{
	public void hudRefreshState(boolean hudOn);
}
