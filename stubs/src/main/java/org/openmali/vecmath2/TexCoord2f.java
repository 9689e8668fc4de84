// Stand-in for OpenMaLi (org.openmali.vecmath2): a 2D texture coordinate (s, t).
package org.openmali.vecmath2;

public class TexCoord2f implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private float s;
	private float t;

	public TexCoord2f()
	{
	}

	public TexCoord2f( float s, float t )
	{
		this.s = s;
		this.t = t;
	}

	public TexCoord2f( TexCoord2f tc )
	{
		this( tc.s, tc.t );
	}

	public final float getS()
	{
		return s;
	}

	public final float getT()
	{
		return t;
	}

	public final float s()
	{
		return s;
	}

	public final float t()
	{
		return t;
	}

	public final void s( float s )
	{
		this.s = s;
	}

	public final void t( float t )
	{
		this.t = t;
	}

	public final void setS( float s )
	{
		this.s = s;
	}

	public final void setT( float t )
	{
		this.t = t;
	}

	public final void set( float s, float t )
	{
		this.s = s;
		this.t = t;
	}

	public boolean equals( TexCoord2f tc )
	{
		return ( tc != null && s == tc.s && t == tc.t );
	}

	@Override
	public boolean equals( Object o )
	{
		return ( ( o instanceof TexCoord2f ) && equals( (TexCoord2f)o ) );
	}

	@Override
	public int hashCode()
	{
		return ( 31 * Float.floatToIntBits( s ) + Float.floatToIntBits( t ) );
	}

	@Override
	public String toString()
	{
		return ( "TexCoord2f( " + s + ", " + t + " )" );
	}
}
