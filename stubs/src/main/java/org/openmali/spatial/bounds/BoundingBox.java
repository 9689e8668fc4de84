// Stand-in for OpenMaLi (org.openmali.spatial.bounds): an axis-aligned bounding box.
package org.openmali.spatial.bounds;

import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;

public class BoundingBox extends Bounds
{
	private static final long serialVersionUID = 1L;

	protected final Point3f lower = new Point3f();
	protected final Point3f upper = new Point3f();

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

	public void set( Tuple3f lower, Tuple3f upper )
	{
		this.lower.set( lower );
		this.upper.set( upper );
	}

	public void set( float lowerX, float lowerY, float lowerZ, float upperX, float upperY, float upperZ )
	{
		lower.set( lowerX, lowerY, lowerZ );
		upper.set( upperX, upperY, upperZ );
	}

	/** grows this box to hold the other one too */
	public void combine( BoundingBox box )
	{
		lower.set( Math.min( lower.getX(), box.lower.getX() ), Math.min( lower.getY(), box.lower.getY() ), Math.min( lower.getZ(), box.lower.getZ() ) );
		upper.set( Math.max( upper.getX(), box.upper.getX() ), Math.max( upper.getY(), box.upper.getY() ), Math.max( upper.getZ(), box.upper.getZ() ) );
	}

	public void setLower( Tuple3f p )
	{
		lower.set( p );
	}

	public void setUpper( Tuple3f p )
	{
		upper.set( p );
	}

	public final float getLowerX()
	{
		return lower.getX();
	}

	public final float getLowerY()
	{
		return lower.getY();
	}

	public final float getLowerZ()
	{
		return lower.getZ();
	}

	public final float getUpperX()
	{
		return upper.getX();
	}

	public final float getUpperY()
	{
		return upper.getY();
	}

	public final float getUpperZ()
	{
		return upper.getZ();
	}

	public final float getXSpan()
	{
		return ( upper.getX() - lower.getX() );
	}

	public final float getYSpan()
	{
		return ( upper.getY() - lower.getY() );
	}

	public final float getZSpan()
	{
		return ( upper.getZ() - lower.getZ() );
	}

	public final float getCenterX()
	{
		return ( ( lower.getX() + upper.getX() ) * 0.5f );
	}

	public final float getCenterY()
	{
		return ( ( lower.getY() + upper.getY() ) * 0.5f );
	}

	public final float getCenterZ()
	{
		return ( ( lower.getZ() + upper.getZ() ) * 0.5f );
	}

	/** replaces the box by the box around its corners moved by the matrix */
	public void transform( Matrix4f m )
	{
		float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
		float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
		final Point3f p = new Point3f();
		for ( int i = 0; i < 8; i++ )
		{
			p.set( ( i & 1 ) == 0 ? lower.getX() : upper.getX(), ( i & 2 ) == 0 ? lower.getY() : upper.getY(), ( i & 4 ) == 0 ? lower.getZ() : upper.getZ() );
			m.transform( p );
			minX = Math.min( minX, p.getX() );
			minY = Math.min( minY, p.getY() );
			minZ = Math.min( minZ, p.getZ() );
			maxX = Math.max( maxX, p.getX() );
			maxY = Math.max( maxY, p.getY() );
			maxZ = Math.max( maxZ, p.getZ() );
		}
		lower.set( minX, minY, minZ );
		upper.set( maxX, maxY, maxZ );
	}

	/** whether the ray from the origin along the direction (forwards only) meets the box */
	public boolean intersects( Tuple3f origin, Tuple3f direction )
	{
		float tMin = 0f, tMax = Float.POSITIVE_INFINITY;
		final float[] o = { origin.getX(), origin.getY(), origin.getZ() };
		final float[] d = { direction.getX(), direction.getY(), direction.getZ() };
		final float[] lo = { lower.getX(), lower.getY(), lower.getZ() };
		final float[] hi = { upper.getX(), upper.getY(), upper.getZ() };
		for ( int a = 0; a < 3; a++ )
		{
			if ( d[ a ] == 0f )
			{
				if ( o[ a ] < lo[ a ] || o[ a ] > hi[ a ] )
					return false;
				continue;
			}
			float t1 = ( lo[ a ] - o[ a ] ) / d[ a ];
			float t2 = ( hi[ a ] - o[ a ] ) / d[ a ];
			if ( t1 > t2 )
			{
				final float t = t1;
				t1 = t2;
				t2 = t;
			}
			tMin = Math.max( tMin, t1 );
			tMax = Math.min( tMax, t2 );
			if ( tMin > tMax )
				return false;
		}
		return true;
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

	public boolean contains( Point3f p )
	{
		return ( contains( p.getX(), p.getY(), p.getZ() ) );
	}

	@Override
	public Tuple3f getCenter( Tuple3f center )
	{
		center.interpolate( lower, upper, 0.5f );
		return center;
	}

	@Override
	public String toString()
	{
		return ( "BoundingBox( " + lower + ", " + upper + " )" );
	}
}
