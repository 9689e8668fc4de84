// Stand-in for OpenMaLi (org.openmali.vecmath2): a point in 3D.
package org.openmali.vecmath2;

public class Point3f extends Tuple3f
{
	private static final long serialVersionUID = 1L;

	public static final Point3f ZERO = new Point3f( 0f, 0f, 0f );

	public Point3f()
	{
		super();
	}

	public Point3f( float x, float y, float z )
	{
		super( x, y, z );
	}

	public Point3f( Tuple3f t )
	{
		super( t );
	}

	public final float distanceSquared( Point3f p )
	{
		final float dx = x - p.x;
		final float dy = y - p.y;
		final float dz = z - p.z;
		return ( dx * dx + dy * dy + dz * dz );
	}

	public final float distance( Point3f p )
	{
		return ( (float)Math.sqrt( distanceSquared( p ) ) );
	}

	public final float distance( float px, float py, float pz )
	{
		final float dx = x - px;
		final float dy = y - py;
		final float dz = z - pz;
		return ( (float)Math.sqrt( dx * dx + dy * dy + dz * dz ) );
	}

	@Override
	public Point3f clone()
	{
		return ( new Point3f( this ) );
	}
}
