// Stand-in for Xith3D (org.xith3d.render): a render target into a texture (draws nothing).
package org.xith3d.render;

public class TextureRenderTarget
{
}
