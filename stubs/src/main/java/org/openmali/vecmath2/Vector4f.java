// Stand-in for OpenMaLi (org.openmali.vecmath2): a 4-component vector.
package org.openmali.vecmath2;

public class Vector4f implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public static final Vector4f ZERO = new Vector4f( 0f, 0f, 0f, 0f );

	private float x;
	private float y;
	private float z;
	private float w;

	public Vector4f( float x, float y, float z, float w )
	{
		set( x, y, z, w );
	}

	public Vector4f( Vector4f v )
	{
		set( v.x, v.y, v.z, v.w );
	}

	public final void set( float x, float y, float z, float w )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	@Override
	public boolean equals( Object o )
	{
		if ( !( o instanceof Vector4f ) )
			return ( false );
		Vector4f v = (Vector4f)o;
		return ( x == v.x && y == v.y && z == v.z && w == v.w );
	}

	@Override
	public int hashCode()
	{
		return ( java.util.Arrays.hashCode( new float[] { x, y, z, w } ) );
	}

	@Override
	public String toString()
	{
		return ( "Vector4f( " + x + ", " + y + ", " + z + ", " + w + " )" );
	}
}
