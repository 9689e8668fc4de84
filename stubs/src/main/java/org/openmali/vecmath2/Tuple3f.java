// Stand-in for OpenMaLi (org.openmali.vecmath2): a tuple of three floats.
package org.openmali.vecmath2;

public class Tuple3f implements java.io.Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;
	public float z;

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

	public Tuple3f( float[] values )
	{
		this( values[0], values[1], values[2] );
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

	public final void set( float[] values )
	{
		set( values[0], values[1], values[2] );
	}

	public final void get( float[] values )
	{
		values[0] = x;
		values[1] = y;
		values[2] = z;
	}

	public final void get( Tuple3f t )
	{
		t.set( x, y, z );
	}

	public final void setZero()
	{
		set( 0f, 0f, 0f );
	}

	public final void add( Tuple3f t )
	{
		x += t.x;
		y += t.y;
		z += t.z;
	}

	public final void add( Tuple3f a, Tuple3f b )
	{
		set( a.x + b.x, a.y + b.y, a.z + b.z );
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

	public final void scale( float s, Tuple3f t )
	{
		set( s * t.x, s * t.y, s * t.z );
	}

	public final void scaleAdd( float s, Tuple3f t1, Tuple3f t2 )
	{
		set( s * t1.x + t2.x, s * t1.y + t2.y, s * t1.z + t2.z );
	}

	public final void scaleAdd( float s, Tuple3f t )
	{
		set( s * x + t.x, s * y + t.y, s * z + t.z );
	}

	public final void negate()
	{
		set( -x, -y, -z );
	}

	public final void negate( Tuple3f t )
	{
		set( -t.x, -t.y, -t.z );
	}

	public final void interpolate( Tuple3f a, Tuple3f b, float alpha )
	{
		set( a.x + ( b.x - a.x ) * alpha, a.y + ( b.y - a.y ) * alpha, a.z + ( b.z - a.z ) * alpha );
	}

	public final void interpolate( Tuple3f t, float alpha )
	{
		interpolate( new Tuple3f( this ), t, alpha );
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
