// Stand-in for Xith3D (org.xith3d.scenegraph): a 2D texture image.
package org.xith3d.scenegraph;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureImageFormat;
import org.jagatoo.opengl.enums.TextureImageInternalFormat;

public class TextureImage2D extends TextureImage
{
	private BufferedImage bufferedImage = null;

	/** @param allocate whether the pixels are made now (else they come with the first data set) */
	public TextureImage2D( TextureImageFormat format, int width, int height, boolean allocate )
	{
		this( format, format.getDefaultInternalFormat(), width, height, allocate );
	}

	/** an image that keeps the given pixels; null leaves it without data */
	public TextureImage2D( TextureImageFormat format, int width, int height, PixelBuffer data )
	{
		super( format, format.getDefaultInternalFormat(), width, height, 1, data );
	}

	TextureImage2D( TextureImageFormat format, TextureImageInternalFormat internalFormat, int width, int height, boolean allocate )
	{
		super( format, internalFormat, width, height, 1, null );
		if ( allocate )
			allocateData();
	}

	/**
	 * Makes the pixels when the image has none.
	 * @param allocate whether to make them
	 * @param clear whether existing pixels are set back to black
	 */
	public void initImageData( boolean allocate, boolean clear )
	{
		if ( allocate )
			allocateData();
		if ( clear && getDataBuffer() != null )
		{
			for ( int i = 0; i < getDataBuffer().capacity(); i++ )
				getDataBuffer().setPixel( i, 0xFF000000 );
		}
	}

	/** copies the pixels of a picture (of this image's size) into the image */
	public void setImageData( BufferedImage image )
	{
		allocateData();
		final PixelBuffer buf = getDataBuffer();
		final int w = Math.min( getWidth(), image.getWidth() );
		final int h = Math.min( getHeight(), image.getHeight() );
		for ( int y = 0; y < h; y++ )
			for ( int x = 0; x < w; x++ )
				buf.setPixel( y * getWidth() + x, image.getRGB( x, y ) );
	}

	/**
	 * Copies pixels given as bytes, one per component in the order of the format (R, RGB or RGBA).
	 * @param pixels the number of pixels in the data
	 */
	public void setImageData( byte[] data, int pixels )
	{
		allocateData();
		final PixelBuffer buf = getDataBuffer();
		final int comps = getFormat().getDefaultInternalFormat().getComponents();
		for ( int i = 0; i < pixels && i < buf.capacity(); i++ )
		{
			buf.setPixelRed( i, data[ i * comps ] );
			if ( comps >= 3 )
			{
				buf.setPixelGreen( i, data[ i * comps + 1 ] );
				buf.setPixelBlue( i, data[ i * comps + 2 ] );
			}
			if ( comps == 4 )
				buf.setPixelAlpha( i, data[ i * comps + 3 ] );
		}
	}

	/** whether the format keeps an alpha component */
	public boolean hasAlpha()
	{
		return ( getInternalFormat().getComponents() == 4 );
	}

	/** a picture of the image, made when needed */
	public BufferedImage getBufferedImage()
	{
		return getBufferedImage( true );
	}

	/**
	 * A picture of the image. For images kept as ARGB ints the picture shares the pixels, so
	 * drawing on it changes the image.
	 * @param create whether to make the picture when there is none yet (else null is returned)
	 */
	public BufferedImage getBufferedImage( boolean create )
	{
		if ( bufferedImage != null || !create )
			return bufferedImage;
		allocateData();
		if ( getDataBuffer() instanceof IntPixelBuffer )
		{
			final int[] pixels = ( (IntPixelBuffer)getDataBuffer() ).getData();
			final DirectColorModel cm = new DirectColorModel( 32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000 );
			final WritableRaster raster = Raster.createPackedRaster( new DataBufferInt( pixels, getWidth() * getHeight() ), getWidth(), getHeight(), getWidth(), cm.getMasks(), null );
			bufferedImage = new BufferedImage( cm, raster, false, null );
			return bufferedImage;
		}
		return copyToImage( 0 );
	}

	/** whether a picture of the image is being kept */
	public boolean isBufferedImageUsingSpace()
	{
		return ( bufferedImage != null );
	}
}
