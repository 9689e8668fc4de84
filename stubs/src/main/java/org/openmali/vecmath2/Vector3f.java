// Stand-in for OpenMaLi (org.openmali.vecmath2): a direction in 3D.
package org.openmali.vecmath2;

public class Vector3f extends Tuple3f
{
	private static final long serialVersionUID = 1L;

	public Vector3f()
	{
		super();
	}

	public Vector3f( float x, float y, float z )
	{
		super( x, y, z );
	}

	public Vector3f( Tuple3f t )
	{
		super( t );
	}

	public final float lengthSquared()
	{
		return ( x * x + y * y + z * z );
	}

	public final float length()
	{
		return ( (float)Math.sqrt( lengthSquared() ) );
	}

	public final void normalize()
	{
		final float len = length();
		if ( len != 0f )
			scale( 1f / len );
	}

	public final float dot( Vector3f v )
	{
		return ( x * v.x + y * v.y + z * v.z );
	}

	/** this = a x b; returns this */
	public final Vector3f cross( Vector3f a, Vector3f b )
	{
		set( a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x );
		return ( this );
	}
}
