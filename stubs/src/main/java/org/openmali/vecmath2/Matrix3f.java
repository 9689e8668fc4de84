// Stand-in for OpenMaLi (org.openmali.vecmath2): a 3x3 float matrix (row-major).
package org.openmali.vecmath2;

public class Matrix3f implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public static final Matrix3f IDENTITY = new Matrix3f( new float[] { 1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f } );

	/** values, row by row */
	private final float[] m = new float[ 9 ];

	public Matrix3f()
	{
	}

	public Matrix3f( float[] values )
	{
		System.arraycopy( values, 0, m, 0, 9 );
	}

	public Matrix3f( Matrix3f mat )
	{
		set( mat );
	}

	public final float m00()
	{
		return ( m[ 0 ] );
	}

	public final float m01()
	{
		return ( m[ 1 ] );
	}

	public final float m02()
	{
		return ( m[ 2 ] );
	}

	public final float m10()
	{
		return ( m[ 3 ] );
	}

	public final void m10( float v )
	{
		m[ 3 ] = v;
	}

	public final float m11()
	{
		return ( m[ 4 ] );
	}

	public final void m11( float v )
	{
		m[ 4 ] = v;
	}

	public final float m12()
	{
		return ( m[ 5 ] );
	}

	public final float m20()
	{
		return ( m[ 6 ] );
	}

	public final void m20( float v )
	{
		m[ 6 ] = v;
	}

	public final float m21()
	{
		return ( m[ 7 ] );
	}

	public final float m22()
	{
		return ( m[ 8 ] );
	}

	public final void m22( float v )
	{
		m[ 8 ] = v;
	}

	public final float get( int row, int col )
	{
		return ( m[ row * 3 + col ] );
	}

	public final void set( int row, int col, float v )
	{
		m[ row * 3 + col ] = v;
	}

	public final void set( Matrix3f mat )
	{
		System.arraycopy( mat.m, 0, m, 0, 9 );
	}

	/** the rotation of a unit quaternion */
	public final void set( Quaternion4f q )
	{
		final float x = q.getA(), y = q.getB(), z = q.getC(), w = q.getD();
		m[0] = 1f - 2f * ( y * y + z * z );
		m[1] = 2f * ( x * y - w * z );
		m[2] = 2f * ( x * z + w * y );
		m[3] = 2f * ( x * y + w * z );
		m[4] = 1f - 2f * ( x * x + z * z );
		m[5] = 2f * ( y * z - w * x );
		m[6] = 2f * ( x * z - w * y );
		m[7] = 2f * ( y * z + w * x );
		m[8] = 1f - 2f * ( x * x + y * y );
	}

	public final void setIdentity()
	{
		set( IDENTITY );
	}

	public final void mul( Matrix3f mat )
	{
		mul( this, mat );
	}

	public final void mul( Matrix3f a, Matrix3f b )
	{
		final float[] r = new float[ 9 ];
		for ( int i = 0; i < 3; i++ )
			for ( int j = 0; j < 3; j++ )
				r[ i * 3 + j ] = a.m[ i * 3 ] * b.m[ j ] + a.m[ i * 3 + 1 ] * b.m[ 3 + j ] + a.m[ i * 3 + 2 ] * b.m[ 6 + j ];
		System.arraycopy( r, 0, m, 0, 9 );
	}

	public final void rotX( float angle )
	{
		final float c = (float)Math.cos( angle ), s = (float)Math.sin( angle );
		System.arraycopy( new float[] { 1f, 0f, 0f, 0f, c, -s, 0f, s, c }, 0, m, 0, 9 );
	}

	public final void rotY( float angle )
	{
		final float c = (float)Math.cos( angle ), s = (float)Math.sin( angle );
		System.arraycopy( new float[] { c, 0f, s, 0f, 1f, 0f, -s, 0f, c }, 0, m, 0, 9 );
	}

	public final void rotZ( float angle )
	{
		final float c = (float)Math.cos( angle ), s = (float)Math.sin( angle );
		System.arraycopy( new float[] { c, -s, 0f, s, c, 0f, 0f, 0f, 1f }, 0, m, 0, 9 );
	}

	public final void transform( Tuple3f t )
	{
		t.set( m[0] * t.x + m[1] * t.y + m[2] * t.z, m[3] * t.x + m[4] * t.y + m[5] * t.z, m[6] * t.x + m[7] * t.y + m[8] * t.z );
	}

	@Override
	public boolean equals( Object o )
	{
		return ( ( o instanceof Matrix3f ) && java.util.Arrays.equals( m, ( (Matrix3f)o ).m ) );
	}

	@Override
	public int hashCode()
	{
		return ( java.util.Arrays.hashCode( m ) );
	}

	@Override
	public String toString()
	{
		return ( "Matrix3f( " + m[0] + ", " + m[1] + ", " + m[2] + " / " + m[3] + ", " + m[4] + ", " + m[5] + " / " + m[6] + ", " + m[7] + ", " + m[8] + " )" );
	}
}
