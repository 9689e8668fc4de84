// Stand-in for Xith3D (org.xith3d.scenegraph): a texture image (size, format and pixels).
package org.xith3d.scenegraph;

import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureImageFormat;
import org.jagatoo.opengl.enums.TextureImageInternalFormat;

public abstract class TextureImage extends NodeComponent
{
	private final TextureImageFormat format;
	private final TextureImageInternalFormat internalFormat;
	private final int width;
	private final int height;
	private final int depth;
	private PixelBuffer dataBuffer;

	protected TextureImage( TextureImageFormat format, TextureImageInternalFormat internalFormat, int width, int height, int depth, PixelBuffer dataBuffer )
	{
		this.format = format;
		this.internalFormat = internalFormat;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.dataBuffer = dataBuffer;
	}

	public final TextureImageFormat getFormat()
	{
		return format;
	}

	public final TextureImageInternalFormat getInternalFormat()
	{
		return internalFormat;
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	final int getDepthValue()
	{
		return depth;
	}

	/** the bytes of one pixel in the internal format */
	public final int getPixelSize()
	{
		return ( internalFormat.getComponents() * ( internalFormat.isFloatingPoint() ? 2 : 1 ) );
	}

	/** the bytes the pixels take */
	public final int getDataSize()
	{
		return ( width * height * depth * getPixelSize() );
	}

	/** the pixels, or null while the image has no data */
	public final PixelBuffer getDataBuffer()
	{
		return dataBuffer;
	}

	/** makes the pixel buffer when there is none (pixels start black; opaque for formats without alpha) */
	final void allocateData()
	{
		if ( dataBuffer != null )
			return;
		dataBuffer = PixelBufferFactory.createPixelBuffer( internalFormat, width * height * depth, getPixelSize() );
		if ( internalFormat.getComponents() < 4 )
		{
			for ( int i = 0; i < dataBuffer.capacity(); i++ )
				dataBuffer.setPixelAlpha( i, 1f );
		}
	}

	/** a picture of the pixels from the pixel offset on (width by height) */
	final java.awt.image.BufferedImage copyToImage( int offset )
	{
		final java.awt.image.BufferedImage img = new java.awt.image.BufferedImage( width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB );
		if ( dataBuffer != null )
		{
			for ( int y = 0; y < height; y++ )
				for ( int x = 0; x < width; x++ )
					img.setRGB( x, y, dataBuffer.getPixel( offset + y * width + x ) );
		}
		return img;
	}
}
