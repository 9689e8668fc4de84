package net.dalmedex.render.baking.ao;

/**
 * Shading results a geometry carries from one ambient occlusion run to the next.
 */
public class AoShadingData
{
}
