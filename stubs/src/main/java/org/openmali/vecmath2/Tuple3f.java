// Stand-in for OpenMaLi (org.openmali.vecmath2): a tuple of three floats.
package org.openmali.vecmath2;

public class Tuple3f implements java.io.Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	float x;
	float y;
	float z;

	public Tuple3f()
	{
	}

	public Tuple3f( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Tuple3f( Tuple3f t )
	{
		this( t.x, t.y, t.z );
	}

	public final float getX()
	{
		return x;
	}

	public final float getY()
	{
		return y;
	}

	public final float getZ()
	{
		return z;
	}

	public final float x()
	{
		return x;
	}

	public final float y()
	{
		return y;
	}

	public final float z()
	{
		return z;
	}

	public final void x( float x )
	{
		this.x = x;
	}

	public final void y( float y )
	{
		this.y = y;
	}

	public final void z( float z )
	{
		this.z = z;
	}

	public final void setX( float x )
	{
		this.x = x;
	}

	public final void setY( float y )
	{
		this.y = y;
	}

	public final void setZ( float z )
	{
		this.z = z;
	}

	public final void set( float x, float y, float z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set( Tuple3f t )
	{
		set( t.x, t.y, t.z );
	}

	public final void add( Tuple3f t )
	{
		x += t.x;
		y += t.y;
		z += t.z;
	}

	public final void add( float dx, float dy, float dz )
	{
		x += dx;
		y += dy;
		z += dz;
	}

	public final void sub( Tuple3f t )
	{
		x -= t.x;
		y -= t.y;
		z -= t.z;
	}

	public final void sub( Tuple3f a, Tuple3f b )
	{
		set( a.x - b.x, a.y - b.y, a.z - b.z );
	}

	public final void scale( float s )
	{
		x *= s;
		y *= s;
		z *= s;
	}

	public final void negate()
	{
		set( -x, -y, -z );
	}

	public final void interpolate( Tuple3f a, Tuple3f b, float alpha )
	{
		set( a.x + ( b.x - a.x ) * alpha, a.y + ( b.y - a.y ) * alpha, a.z + ( b.z - a.z ) * alpha );
	}

	public boolean epsilonEquals( Tuple3f t, float epsilon )
	{
		if ( t == null )
			return ( false );
		return ( Math.abs( x - t.x ) <= epsilon && Math.abs( y - t.y ) <= epsilon && Math.abs( z - t.z ) <= epsilon );
	}

	public boolean equals( Tuple3f t )
	{
		return ( t != null && x == t.x && y == t.y && z == t.z );
	}

	@Override
	public boolean equals( Object o )
	{
		return ( ( o instanceof Tuple3f ) && equals( (Tuple3f)o ) );
	}

	@Override
	public int hashCode()
	{
		int h = Float.floatToIntBits( x );
		h = 31 * h + Float.floatToIntBits( y );
		h = 31 * h + Float.floatToIntBits( z );
		return ( h );
	}

	@Override
	public Tuple3f clone()
	{
		return ( new Tuple3f( this ) );
	}

	@Override
	public String toString()
	{
		return ( getClass().getSimpleName() + "( " + x + ", " + y + ", " + z + " )" );
	}
}
