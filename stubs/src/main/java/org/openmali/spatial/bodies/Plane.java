// Stand-in for OpenMaLi (org.openmali.spatial.bodies): the plane a*x + b*y + c*z + d = 0.
package org.openmali.spatial.bodies;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

public class Plane implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final Vector3f normal = new Vector3f();
	private float d;

	public Plane()
	{
		this( 0f, 0f, 1f, 0f );
	}

	public Plane( float a, float b, float c, float d )
	{
		set( a, b, c, d );
	}

	public final void set( float a, float b, float c, float d )
	{
		normal.set( a, b, c );
		this.d = d;
	}

	public final Vector3f getNormal()
	{
		return normal;
	}

	public final float getA()
	{
		return normal.getX();
	}

	public final float getB()
	{
		return normal.getY();
	}

	public final float getC()
	{
		return normal.getZ();
	}

	public final float getD()
	{
		return d;
	}

	/** signed distance of a point from the plane, in units of the normal's length */
	public final float distanceTo( float px, float py, float pz )
	{
		return ( normal.getX() * px + normal.getY() * py + normal.getZ() * pz + d );
	}

	public final float distanceTo( Tuple3f p )
	{
		return distanceTo( p.getX(), p.getY(), p.getZ() );
	}

	/**
	 * Intersects the ray origin + t * direction with this plane.
	 * @param intersection receives the point of intersection when not null
	 * @return t, or NaN when there is no ray or it runs parallel to the plane
	 */
	public final float rayIntersectionParametric( Tuple3f origin, Tuple3f direction, Point3f intersection )
	{
		if ( origin == null || direction == null )
			return ( Float.NaN );
		final float denom = normal.getX() * direction.getX() + normal.getY() * direction.getY() + normal.getZ() * direction.getZ();
		if ( denom == 0f )
			return ( Float.NaN );
		final float t = -distanceTo( origin.getX(), origin.getY(), origin.getZ() ) / denom;
		if ( intersection != null )
			intersection.set( origin.getX() + t * direction.getX(), origin.getY() + t * direction.getY(), origin.getZ() + t * direction.getZ() );
		return ( t );
	}

	@Override
	public String toString()
	{
		return ( "Plane( " + normal.getX() + ", " + normal.getY() + ", " + normal.getZ() + ", " + d + " )" );
	}
}
