// Stand-in for OpenMaLi (org.openmali.spatial.bounds): an axis-aligned bounding box.
package org.openmali.spatial.bounds;

import org.openmali.vecmath2.Point3f;

public class BoundingBox extends Bounds
{
	private static final long serialVersionUID = 1L;

	protected final Point3f lower = new Point3f();
	protected final Point3f upper = new Point3f();

	public BoundingBox()
	{
	}

	public BoundingBox( Point3f lower, Point3f upper )
	{
		this.lower.set( lower );
		this.upper.set( upper );
	}

	public final Point3f getLower()
	{
		return lower;
	}

	public final Point3f getUpper()
	{
		return upper;
	}

	public void setLower( float x, float y, float z )
	{
		lower.set( x, y, z );
	}

	public void setUpper( float x, float y, float z )
	{
		upper.set( x, y, z );
	}

	public boolean contains( float x, float y, float z )
	{
		return ( x >= lower.getX() && x <= upper.getX() && y >= lower.getY() && y <= upper.getY() && z >= lower.getZ() && z <= upper.getZ() );
	}

	@Override
	public boolean contains( Point3f p )
	{
		return ( contains( p.getX(), p.getY(), p.getZ() ) );
	}

	@Override
	public void getCenter( Point3f center )
	{
		center.interpolate( lower, upper, 0.5f );
	}

	@Override
	public String toString()
	{
		return ( "BoundingBox( " + lower + ", " + upper + " )" );
	}
}
