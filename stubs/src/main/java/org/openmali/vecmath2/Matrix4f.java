// Stand-in for OpenMaLi (org.openmali.vecmath2): a 4x4 float matrix (row-major, column vectors).
package org.openmali.vecmath2;

public class Matrix4f implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public static final Matrix4f IDENTITY = new Matrix4f( new float[] { 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f } );

	/** values, row by row */
	private final float[] m = new float[ 16 ];

	public Matrix4f()
	{
	}

	public Matrix4f( float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33 )
	{
		this( new float[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33 } );
	}

	public Matrix4f( float[] values )
	{
		System.arraycopy( values, 0, m, 0, 16 );
	}

	public Matrix4f( Matrix4f mat )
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

	public final float m03()
	{
		return ( m[ 3 ] );
	}

	public final void m03( float v )
	{
		m[ 3 ] = v;
	}

	public final float m10()
	{
		return ( m[ 4 ] );
	}

	public final void m10( float v )
	{
		m[ 4 ] = v;
	}

	public final float m11()
	{
		return ( m[ 5 ] );
	}

	public final void m11( float v )
	{
		m[ 5 ] = v;
	}

	public final float m12()
	{
		return ( m[ 6 ] );
	}

	public final void m12( float v )
	{
		m[ 6 ] = v;
	}

	public final float m13()
	{
		return ( m[ 7 ] );
	}

	public final void m13( float v )
	{
		m[ 7 ] = v;
	}

	public final float m20()
	{
		return ( m[ 8 ] );
	}

	public final void m20( float v )
	{
		m[ 8 ] = v;
	}

	public final float m21()
	{
		return ( m[ 9 ] );
	}

	public final void m21( float v )
	{
		m[ 9 ] = v;
	}

	public final float m22()
	{
		return ( m[ 10 ] );
	}

	public final void m22( float v )
	{
		m[ 10 ] = v;
	}

	public final float m23()
	{
		return ( m[ 11 ] );
	}

	public final void m23( float v )
	{
		m[ 11 ] = v;
	}

	public final float m30()
	{
		return ( m[ 12 ] );
	}

	public final float m31()
	{
		return ( m[ 13 ] );
	}

	public final float m32()
	{
		return ( m[ 14 ] );
	}

	public final float m33()
	{
		return ( m[ 15 ] );
	}

	public final float get( int row, int col )
	{
		return ( m[ row * 4 + col ] );
	}

	public final void set( int row, int col, float v )
	{
		m[ row * 4 + col ] = v;
	}

	public final void set( float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33 )
	{
		set( new float[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33 } );
	}

	public final void set( Matrix4f mat )
	{
		System.arraycopy( mat.m, 0, m, 0, 16 );
	}

	public final void set( float[] values )
	{
		System.arraycopy( values, 0, m, 0, 16 );
	}

	public final void setIdentity()
	{
		set( IDENTITY );
	}

	/** this = this * mat */
	public final void mul( Matrix4f mat )
	{
		mul( this, mat );
	}

	/** this = a * b */
	public final void mul( Matrix4f a, Matrix4f b )
	{
		final float[] r = new float[ 16 ];
		for ( int i = 0; i < 4; i++ )
		{
			for ( int j = 0; j < 4; j++ )
			{
				float s = 0f;
				for ( int k = 0; k < 4; k++ )
					s += a.m[ i * 4 + k ] * b.m[ k * 4 + j ];
				r[ i * 4 + j ] = s;
			}
		}
		System.arraycopy( r, 0, m, 0, 16 );
	}

	public final void invert()
	{
		invert( this );
	}

	/** this = inverse of mat; a singular matrix leaves this unchanged */
	public final void invert( Matrix4f mat )
	{
		final float[] inv = new float[ 16 ];
		final float det = cofactors( mat.m, inv );
		if ( det == 0f )
			return;
		for ( int i = 0; i < 16; i++ )
			m[ i ] = inv[ i ] / det;
	}

	/** fills inv with the adjugate of a and returns the determinant */
	private static float cofactors( float[] a, float[] inv )
	{
		inv[0] = a[5] * a[10] * a[15] - a[5] * a[11] * a[14] - a[9] * a[6] * a[15] + a[9] * a[7] * a[14] + a[13] * a[6] * a[11] - a[13] * a[7] * a[10];
		inv[4] = -a[4] * a[10] * a[15] + a[4] * a[11] * a[14] + a[8] * a[6] * a[15] - a[8] * a[7] * a[14] - a[12] * a[6] * a[11] + a[12] * a[7] * a[10];
		inv[8] = a[4] * a[9] * a[15] - a[4] * a[11] * a[13] - a[8] * a[5] * a[15] + a[8] * a[7] * a[13] + a[12] * a[5] * a[11] - a[12] * a[7] * a[9];
		inv[12] = -a[4] * a[9] * a[14] + a[4] * a[10] * a[13] + a[8] * a[5] * a[14] - a[8] * a[6] * a[13] - a[12] * a[5] * a[10] + a[12] * a[6] * a[9];
		inv[1] = -a[1] * a[10] * a[15] + a[1] * a[11] * a[14] + a[9] * a[2] * a[15] - a[9] * a[3] * a[14] - a[13] * a[2] * a[11] + a[13] * a[3] * a[10];
		inv[5] = a[0] * a[10] * a[15] - a[0] * a[11] * a[14] - a[8] * a[2] * a[15] + a[8] * a[3] * a[14] + a[12] * a[2] * a[11] - a[12] * a[3] * a[10];
		inv[9] = -a[0] * a[9] * a[15] + a[0] * a[11] * a[13] + a[8] * a[1] * a[15] - a[8] * a[3] * a[13] - a[12] * a[1] * a[11] + a[12] * a[3] * a[9];
		inv[13] = a[0] * a[9] * a[14] - a[0] * a[10] * a[13] - a[8] * a[1] * a[14] + a[8] * a[2] * a[13] + a[12] * a[1] * a[10] - a[12] * a[2] * a[9];
		inv[2] = a[1] * a[6] * a[15] - a[1] * a[7] * a[14] - a[5] * a[2] * a[15] + a[5] * a[3] * a[14] + a[13] * a[2] * a[7] - a[13] * a[3] * a[6];
		inv[6] = -a[0] * a[6] * a[15] + a[0] * a[7] * a[14] + a[4] * a[2] * a[15] - a[4] * a[3] * a[14] - a[12] * a[2] * a[7] + a[12] * a[3] * a[6];
		inv[10] = a[0] * a[5] * a[15] - a[0] * a[7] * a[13] - a[4] * a[1] * a[15] + a[4] * a[3] * a[13] + a[12] * a[1] * a[7] - a[12] * a[3] * a[5];
		inv[14] = -a[0] * a[5] * a[14] + a[0] * a[6] * a[13] + a[4] * a[1] * a[14] - a[4] * a[2] * a[13] - a[12] * a[1] * a[6] + a[12] * a[2] * a[5];
		inv[3] = -a[1] * a[6] * a[11] + a[1] * a[7] * a[10] + a[5] * a[2] * a[11] - a[5] * a[3] * a[10] - a[9] * a[2] * a[7] + a[9] * a[3] * a[6];
		inv[7] = a[0] * a[6] * a[11] - a[0] * a[7] * a[10] - a[4] * a[2] * a[11] + a[4] * a[3] * a[10] + a[8] * a[2] * a[7] - a[8] * a[3] * a[6];
		inv[11] = -a[0] * a[5] * a[11] + a[0] * a[7] * a[9] + a[4] * a[1] * a[11] - a[4] * a[3] * a[9] - a[8] * a[1] * a[7] + a[8] * a[3] * a[5];
		inv[15] = a[0] * a[5] * a[10] - a[0] * a[6] * a[9] - a[4] * a[1] * a[10] + a[4] * a[2] * a[9] + a[8] * a[1] * a[6] - a[8] * a[2] * a[5];
		return ( a[0] * inv[0] + a[1] * inv[4] + a[2] * inv[8] + a[3] * inv[12] );
	}

	/** transforms a point (w = 1) in place */
	public final void transform( Point3f p )
	{
		transform( p, p );
	}

	public final void transform( Point3f p, Point3f out )
	{
		final float x = m[0] * p.x + m[1] * p.y + m[2] * p.z + m[3];
		final float y = m[4] * p.x + m[5] * p.y + m[6] * p.z + m[7];
		final float z = m[8] * p.x + m[9] * p.y + m[10] * p.z + m[11];
		final float w = m[12] * p.x + m[13] * p.y + m[14] * p.z + m[15];
		if ( w != 0f && w != 1f )
			out.set( x / w, y / w, z / w );
		else
			out.set( x, y, z );
	}

	/** transforms a direction (w = 0) in place */
	public final void transform( Vector3f v )
	{
		transform( v, v );
	}

	public final void transform( Vector3f v, Vector3f out )
	{
		final float x = m[0] * v.x + m[1] * v.y + m[2] * v.z;
		final float y = m[4] * v.x + m[5] * v.y + m[6] * v.z;
		final float z = m[8] * v.x + m[9] * v.y + m[10] * v.z;
		out.set( x, y, z );
	}

	public final void setTranslation( Tuple3f t )
	{
		m[3] = t.x;
		m[7] = t.y;
		m[11] = t.z;
	}

	public final void setTranslation( float x, float y, float z )
	{
		m[3] = x;
		m[7] = y;
		m[11] = z;
	}

	/** this = the translation by t */
	public final void set( Tuple3f t )
	{
		setIdentity();
		setTranslation( t );
	}

	public final void get( Tuple3f translation )
	{
		translation.set( m[3], m[7], m[11] );
	}

	/** the upper 3x3 part */
	public final void get( Matrix3f rot )
	{
		for ( int i = 0; i < 3; i++ )
			for ( int j = 0; j < 3; j++ )
				rot.set( i, j, m[ i * 4 + j ] );
	}

	public final void setRotation( Matrix3f rot )
	{
		for ( int i = 0; i < 3; i++ )
			for ( int j = 0; j < 3; j++ )
				m[ i * 4 + j ] = rot.get( i, j );
	}

	public final void rotX( float angle )
	{
		final float c = (float)Math.cos( angle ), s = (float)Math.sin( angle );
		set( new float[] { 1f, 0f, 0f, 0f, 0f, c, -s, 0f, 0f, s, c, 0f, 0f, 0f, 0f, 1f } );
	}

	public final void rotY( float angle )
	{
		final float c = (float)Math.cos( angle ), s = (float)Math.sin( angle );
		set( new float[] { c, 0f, s, 0f, 0f, 1f, 0f, 0f, -s, 0f, c, 0f, 0f, 0f, 0f, 1f } );
	}

	public final void rotZ( float angle )
	{
		final float c = (float)Math.cos( angle ), s = (float)Math.sin( angle );
		set( new float[] { c, -s, 0f, 0f, s, c, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f } );
	}

	public final boolean epsilonEquals( Matrix4f mat, float epsilon )
	{
		for ( int i = 0; i < 16; i++ )
			if ( Math.abs( m[ i ] - mat.m[ i ] ) > epsilon )
				return ( false );
		return ( true );
	}

	@Override
	public boolean equals( Object o )
	{
		return ( ( o instanceof Matrix4f ) && java.util.Arrays.equals( m, ( (Matrix4f)o ).m ) );
	}

	@Override
	public int hashCode()
	{
		return ( java.util.Arrays.hashCode( m ) );
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder( "Matrix4f(" );
		for ( int i = 0; i < 4; i++ )
			sb.append( "\n  " ).append( m[ i * 4 ] ).append( ", " ).append( m[ i * 4 + 1 ] ).append( ", " ).append( m[ i * 4 + 2 ] ).append( ", " ).append( m[ i * 4 + 3 ] );
		return ( sb.append( " )" ).toString() );
	}
}
