// Stand-in for Xith3D (org.xith3d.scenegraph): makes pixel buffers.
package org.xith3d.scenegraph;

import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureImageInternalFormat;

public class PixelBufferFactory
{
	private PixelBufferFactory()
	{
	}

	/**
	 * A buffer for the pixels: floats for floating-point formats, ARGB ints otherwise.
	 * @param pixelSize the bytes per pixel of the format (the buffers keep their own layout)
	 */
	public static PixelBuffer createPixelBuffer( TextureImageInternalFormat format, int pixels, int pixelSize )
	{
		if ( format.isFloatingPoint() )
			return ( new FloatPixelBuffer( pixels ) );
		return ( new IntPixelBuffer( pixels ) );
	}
}
