package net.dalmedex.render.renderstyles;

/**
 * How a render style shades a model.
 */
public enum RenderStyleShadingEnum
{
	/** Ambient occlusion baked into a texture per shape. */
	TEXTURE_AO_SHADED
}
