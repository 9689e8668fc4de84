// Stand-in for OpenMaLi (org.openmali.spatial.bodies): an axis-aligned box body.
package org.openmali.spatial.bodies;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;

public class Box implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private final Point3f lower = new Point3f();
	private final Point3f upper = new Point3f();

	public Box( Tuple3f lower, Tuple3f upper )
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

	public final boolean contains( float x, float y, float z )
	{
		return ( x >= lower.getX() && x <= upper.getX() && y >= lower.getY() && y <= upper.getY() && z >= lower.getZ() && z <= upper.getZ() );
	}

	public final void getCenter( Tuple3f center )
	{
		center.set( ( lower.getX() + upper.getX() ) * 0.5f, ( lower.getY() + upper.getY() ) * 0.5f, ( lower.getZ() + upper.getZ() ) * 0.5f );
	}
}
