// Stand-in for OpenMaLi (org.openmali.vecmath2): an RGBA colour of floats.
package org.openmali.vecmath2;

public class Colorf implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public static final Colorf BLACK = new Colorf( 0f, 0f, 0f );
	public static final Colorf WHITE = new Colorf( 1f, 1f, 1f );
	public static final Colorf WHITE_TRANSPARENT = new Colorf( 1f, 1f, 1f, 0f );
	public static final Colorf RED = new Colorf( 1f, 0f, 0f );
	public static final Colorf GREEN = new Colorf( 0f, 1f, 0f );
	public static final Colorf BLUE = new Colorf( 0f, 0f, 1f );
	public static final Colorf YELLOW = new Colorf( 1f, 1f, 0f );
	public static final Colorf GRAY = new Colorf( 0.5f, 0.5f, 0.5f );
	public static final Colorf GRAY50 = new Colorf( 0.5f, 0.5f, 0.5f );

	private float r;
	private float g;
	private float b;
	private float a;
	private boolean hasAlpha;

	public Colorf()
	{
		this( 0f, 0f, 0f );
	}

	public Colorf( float r, float g, float b )
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = 1f;
		this.hasAlpha = false;
	}

	/**
	 * @param a the alpha value (1 is opaque)
	 */
	public Colorf( float r, float g, float b, float a )
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
		this.hasAlpha = true;
	}

	/** @param rgb red, green, blue and, when given, alpha */
	public Colorf( float[] rgb )
	{
		this( rgb[0], rgb[1], rgb[2] );
		if ( rgb.length > 3 )
			setAlpha( rgb[3] );
	}

	public Colorf( Colorf c )
	{
		set( c );
	}

	public Colorf( java.awt.Color c )
	{
		set( c );
	}

	/** a new colour (the pool is not kept: each call makes one) */
	public static Colorf fromPool( float r, float g, float b )
	{
		return ( new Colorf( r, g, b ) );
	}

	public final float r()
	{
		return r;
	}

	public final float g()
	{
		return g;
	}

	public final float b()
	{
		return b;
	}

	public final float a()
	{
		return a;
	}

	public final void r( float r )
	{
		this.r = r;
	}

	public final void g( float g )
	{
		this.g = g;
	}

	public final void b( float b )
	{
		this.b = b;
	}

	public final void a( float a )
	{
		setAlpha( a );
	}

	public final int getRedInt()
	{
		return ( Math.round( clamp( r ) * 255f ) );
	}

	public final int getGreenInt()
	{
		return ( Math.round( clamp( g ) * 255f ) );
	}

	public final int getBlueInt()
	{
		return ( Math.round( clamp( b ) * 255f ) );
	}

	public final float getRed()
	{
		return r;
	}

	public final float getGreen()
	{
		return g;
	}

	public final float getBlue()
	{
		return b;
	}

	public final float getAlpha()
	{
		return a;
	}

	public final boolean hasAlpha()
	{
		return hasAlpha;
	}

	public final void setRed( float r )
	{
		this.r = r;
	}

	public final void setGreen( float g )
	{
		this.g = g;
	}

	public final void setBlue( float b )
	{
		this.b = b;
	}

	public final void setAlpha( float a )
	{
		this.a = a;
		this.hasAlpha = true;
	}

	public final void set( float r, float g, float b )
	{
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public final void set( float r, float g, float b, float a )
	{
		set( r, g, b );
		setAlpha( a );
	}

	public final void set( Colorf c )
	{
		this.r = c.r;
		this.g = c.g;
		this.b = c.b;
		this.a = c.a;
		this.hasAlpha = c.hasAlpha;
	}

	public final void set( java.awt.Color c )
	{
		set( c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f );
		this.a = c.getAlpha() / 255f;
		this.hasAlpha = ( c.getAlpha() != 255 );
	}

	/** puts red, green, blue and, when the array has room, alpha into it */
	public final void get( float[] rgba )
	{
		rgba[0] = r;
		rgba[1] = g;
		rgba[2] = b;
		if ( rgba.length > 3 )
			rgba[3] = a;
	}

	public final java.awt.Color getAWTColor()
	{
		return ( new java.awt.Color( clamp( r ), clamp( g ), clamp( b ), clamp( a ) ) );
	}

	private static float clamp( float v )
	{
		return ( v < 0f ? 0f : ( v > 1f ? 1f : v ) );
	}

	public boolean epsilonEquals( Colorf c, float epsilon )
	{
		return ( c != null && Math.abs( r - c.r ) <= epsilon && Math.abs( g - c.g ) <= epsilon && Math.abs( b - c.b ) <= epsilon && Math.abs( a - c.a ) <= epsilon );
	}

	public boolean equals( Colorf c )
	{
		return ( c != null && r == c.r && g == c.g && b == c.b && a == c.a );
	}

	@Override
	public boolean equals( Object o )
	{
		return ( ( o instanceof Colorf ) && equals( (Colorf)o ) );
	}

	@Override
	public int hashCode()
	{
		int h = Float.floatToIntBits( r );
		h = 31 * h + Float.floatToIntBits( g );
		h = 31 * h + Float.floatToIntBits( b );
		h = 31 * h + Float.floatToIntBits( a );
		return ( h );
	}

	@Override
	public String toString()
	{
		return ( "Colorf( " + r + ", " + g + ", " + b + ( hasAlpha ? ", " + a : "" ) + " )" );
	}
}
