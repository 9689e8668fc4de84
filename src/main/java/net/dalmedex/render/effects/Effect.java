package net.dalmedex.render.effects;

/**
 * A screen effect applied to the rendered view after the scene is drawn (filters, depth of
 * field). An effect that is not enabled is skipped.
 */
public abstract class Effect
{
	public abstract boolean isEnabled();
}
