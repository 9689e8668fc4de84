package net.dalmedex;

/**
 * The scene side of the final renderer (IceRender): what a traversal of the scene for the
 * renderer is doing.
 */
public interface IceRenderClientInterface
{
	public enum IceRenderTraverseGeometryMode
	{
		/** Counting the shapes. */
		COUNT,
		/** Counting the lights. */
		COUNT_LIGHTS,
		/** Sending the lights. */
		LIGHTS,
		/** Measuring the scene. */
		CALC_EXTENTS,
		/** Sending the shapes. */
		TRANSLATE_SCENE,
		/** Baking light maps. */
		BAKE,
		/** Preparing ambient occlusion. */
		AO_INIT,
		/** Applying ambient occlusion results. */
		AO_PUSH
	}
}
