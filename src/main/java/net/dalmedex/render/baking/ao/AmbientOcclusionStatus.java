package net.dalmedex.render.baking.ao;

/**
 * The outcome of an ambient occlusion step.
 */
public enum AmbientOcclusionStatus
{
	OK,
	ERROR
}
