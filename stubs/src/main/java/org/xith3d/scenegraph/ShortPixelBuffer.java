// Stand-in for Xith3D (org.xith3d.scenegraph): pixels kept as shorts (no texture of this stand-in uses them).
package org.xith3d.scenegraph;

import org.jagatoo.loaders.textures.PixelBuffer;

public abstract class ShortPixelBuffer extends PixelBuffer
{
}
