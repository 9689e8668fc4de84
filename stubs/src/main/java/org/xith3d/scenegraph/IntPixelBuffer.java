// Stand-in for Xith3D (org.xith3d.scenegraph): pixels kept as one ARGB int each.
package org.xith3d.scenegraph;

import org.jagatoo.loaders.textures.PixelBuffer;

public class IntPixelBuffer extends PixelBuffer
{
	private final int[] data;

	public IntPixelBuffer( int pixels )
	{
		this.data = new int[ pixels ];
	}

	/** the ARGB values (the live array) */
	final int[] getData()
	{
		return data;
	}

	@Override
	public int capacity()
	{
		return data.length;
	}

	@Override
	public int getPixel( int pixel )
	{
		return data[ pixel ];
	}

	@Override
	public void setPixel( int pixel, int argb )
	{
		data[ pixel ] = argb;
	}

	private static final int[] SHIFT = { 16, 8, 0, 24 };

	@Override
	protected float getComponent( int pixel, int component )
	{
		return ( ( ( data[ pixel ] >>> SHIFT[ component ] ) & 0xFF ) / 255f );
	}

	@Override
	protected void setComponent( int pixel, int component, float value )
	{
		final int b = Math.round( Math.max( 0f, Math.min( 1f, value ) ) * 255f );
		data[ pixel ] = ( data[ pixel ] & ~( 0xFF << SHIFT[ component ] ) ) | ( b << SHIFT[ component ] );
	}
}
