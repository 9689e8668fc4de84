// Stand-in for OpenMaLi (org.openmali.spatial.bounds): a bounding sphere.
package org.openmali.spatial.bounds;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;

public class BoundingSphere extends Bounds
{
	private static final long serialVersionUID = 1L;

	private final Point3f center = new Point3f();
	private float radius;

	public BoundingSphere( float cx, float cy, float cz, float radius )
	{
		this.center.set( cx, cy, cz );
		this.radius = radius;
	}

	public BoundingSphere( Point3f center, float radius )
	{
		this.center.set( center );
		this.radius = radius;
	}

	public final float getRadius()
	{
		return radius;
	}

	@Override
	public final float getCenterX()
	{
		return center.getX();
	}

	@Override
	public final float getCenterY()
	{
		return center.getY();
	}

	public final Point3f getCenter()
	{
		return center;
	}

	@Override
	public Tuple3f getCenter( Tuple3f c )
	{
		c.set( center );
		return c;
	}

	@Override
	public String toString()
	{
		return ( "BoundingSphere( " + center + ", " + radius + " )" );
	}
}
