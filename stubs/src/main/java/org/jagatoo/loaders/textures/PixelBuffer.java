// Stand-in for JagaToo (org.jagatoo.loaders.textures): the pixels of a texture image, addressed by pixel index.
package org.jagatoo.loaders.textures;

public abstract class PixelBuffer
{
	private int position = 0;

	/** the number of pixels */
	public abstract int capacity();

	public final void position( int position )
	{
		this.position = position;
	}

	public final void rewind()
	{
		position = 0;
	}

	/** a component from 0 to 1 (0 red, 1 green, 2 blue, 3 alpha) */
	protected abstract float getComponent( int pixel, int component );

	/** sets a component from 0 to 1 (0 red, 1 green, 2 blue, 3 alpha) */
	protected abstract void setComponent( int pixel, int component, float value );

	private static int toByte( float v )
	{
		return ( Math.round( Math.max( 0f, Math.min( 1f, v ) ) * 255f ) );
	}

	/** the pixel as ARGB */
	public int getPixel( int pixel )
	{
		return ( ( toByte( getComponent( pixel, 3 ) ) << 24 ) | ( toByte( getComponent( pixel, 0 ) ) << 16 ) | ( toByte( getComponent( pixel, 1 ) ) << 8 ) | toByte( getComponent( pixel, 2 ) ) );
	}

	/** sets the pixel from ARGB */
	public void setPixel( int pixel, int argb )
	{
		setComponent( pixel, 0, ( ( argb >> 16 ) & 0xFF ) / 255f );
		setComponent( pixel, 1, ( ( argb >> 8 ) & 0xFF ) / 255f );
		setComponent( pixel, 2, ( argb & 0xFF ) / 255f );
		setComponent( pixel, 3, ( ( argb >>> 24 ) & 0xFF ) / 255f );
	}

	public final float getPixelRedFloat( int pixel )
	{
		return getComponent( pixel, 0 );
	}

	public final float getPixelGreenFloat( int pixel )
	{
		return getComponent( pixel, 1 );
	}

	public final float getPixelBlueFloat( int pixel )
	{
		return getComponent( pixel, 2 );
	}

	public final float getPixelAlphaFloat( int pixel )
	{
		return getComponent( pixel, 3 );
	}

	public final byte getPixelRedByte( int pixel )
	{
		return (byte)toByte( getComponent( pixel, 0 ) );
	}

	public final byte getPixelGreenByte( int pixel )
	{
		return (byte)toByte( getComponent( pixel, 1 ) );
	}

	public final byte getPixelBlueByte( int pixel )
	{
		return (byte)toByte( getComponent( pixel, 2 ) );
	}

	public final byte getPixelAlphaByte( int pixel )
	{
		return (byte)toByte( getComponent( pixel, 3 ) );
	}

	public final void setPixelRed( int pixel, float value )
	{
		setComponent( pixel, 0, value );
	}

	public final void setPixelGreen( int pixel, float value )
	{
		setComponent( pixel, 1, value );
	}

	public final void setPixelBlue( int pixel, float value )
	{
		setComponent( pixel, 2, value );
	}

	public final void setPixelAlpha( int pixel, float value )
	{
		setComponent( pixel, 3, value );
	}

	public final void setPixelRed( int pixel, byte value )
	{
		setComponent( pixel, 0, ( value & 0xFF ) / 255f );
	}

	public final void setPixelGreen( int pixel, byte value )
	{
		setComponent( pixel, 1, ( value & 0xFF ) / 255f );
	}

	public final void setPixelBlue( int pixel, byte value )
	{
		setComponent( pixel, 2, ( value & 0xFF ) / 255f );
	}

	public final void setPixelAlpha( int pixel, byte value )
	{
		setComponent( pixel, 3, ( value & 0xFF ) / 255f );
	}

	/** copies the pixels of the source from its pixel srcOffset on into this buffer from dstOffset on */
	public void put( int dstOffset, int srcOffset, PixelBuffer src )
	{
		final int n = Math.min( capacity() - dstOffset, src.capacity() - srcOffset );
		for ( int i = 0; i < n; i++ )
			for ( int c = 0; c < 4; c++ )
				setComponent( dstOffset + i, c, src.getComponent( srcOffset + i, c ) );
	}
}
