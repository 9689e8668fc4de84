// Stand-in for Xith3D (org.xith3d.scenegraph): a 4x4 transform.
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Quaternion4f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

public class Transform3D
{
	public static final Transform3D IDENTITY = new Transform3D();

	private final Matrix4f matrix = new Matrix4f( Matrix4f.IDENTITY );

	public Transform3D()
	{
	}

	public Transform3D( Transform3D t )
	{
		set( t );
	}

	public Transform3D( Matrix4f m )
	{
		set( m );
	}

	/** the matrix of this transform (the live object) */
	public final Matrix4f getMatrix4f()
	{
		return matrix;
	}

	public final void get( Matrix4f m )
	{
		m.set( matrix );
	}

	/** the rotation part (assumes no scale) */
	public final void get( Quaternion4f q )
	{
		final Matrix3f rot = new Matrix3f();
		getRotation( rot );
		q.set( rot );
	}

	/** the translation */
	public final void get( Tuple3f translation )
	{
		matrix.get( translation );
	}

	public final void getRotation( Matrix3f rot )
	{
		matrix.get( rot );
	}

	public final Vector3f getTranslation()
	{
		final Vector3f v = new Vector3f();
		matrix.get( v );
		return v;
	}

	public final void getTranslation( Tuple3f translation )
	{
		matrix.get( translation );
	}

	public final void set( Transform3D t )
	{
		matrix.set( t.matrix );
	}

	public final void set( Matrix4f m )
	{
		matrix.set( m );
	}

	/** rotation q, translation t and uniform scale s */
	public final void set( Quaternion4f q, Tuple3f t, float s )
	{
		final Matrix3f rot = new Matrix3f();
		rot.set( q );
		matrix.setIdentity();
		matrix.setRotation( rot );
		for ( int i = 0; i < 3; i++ )
			for ( int j = 0; j < 3; j++ )
				matrix.set( i, j, matrix.get( i, j ) * s );
		matrix.setTranslation( t );
	}

	public final void setIdentity()
	{
		matrix.setIdentity();
	}

	public final void setTranslation( Tuple3f t )
	{
		matrix.setTranslation( t );
	}

	public final void setTranslation( float x, float y, float z )
	{
		matrix.setTranslation( new Vector3f( x, y, z ) );
	}

	/** sets a uniform scale, keeping the rotation */
	public final void setScale( float scale )
	{
		for ( int j = 0; j < 3; j++ )
		{
			final float len = (float)Math.sqrt( matrix.get( 0, j ) * matrix.get( 0, j ) + matrix.get( 1, j ) * matrix.get( 1, j ) + matrix.get( 2, j ) * matrix.get( 2, j ) );
			for ( int i = 0; i < 3; i++ )
				matrix.set( i, j, len == 0f ? ( i == j ? scale : 0f ) : matrix.get( i, j ) / len * scale );
		}
	}

	/** the scale along each axis (the lengths of the matrix columns) */
	public final void getScale( Tuple3f scale )
	{
		final float[] s = new float[ 3 ];
		for ( int j = 0; j < 3; j++ )
			s[ j ] = (float)Math.sqrt( matrix.get( 0, j ) * matrix.get( 0, j ) + matrix.get( 1, j ) * matrix.get( 1, j ) + matrix.get( 2, j ) * matrix.get( 2, j ) );
		scale.set( s[ 0 ], s[ 1 ], s[ 2 ] );
	}

	/** a rotation about the axis (x, y, z) by the angle (the translation becomes zero) */
	public final void rotAxis( float x, float y, float z, float angle )
	{
		final float len = (float)Math.sqrt( x * x + y * y + z * z );
		if ( len == 0f )
		{
			matrix.setIdentity();
			return;
		}
		x /= len;
		y /= len;
		z /= len;
		final float c = (float)Math.cos( angle ), s = (float)Math.sin( angle ), t = 1f - c;
		matrix.set( new float[] {
			t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0f,
			t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0f,
			t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0f,
			0f, 0f, 0f, 1f } );
	}

	/** the largest scale along the axes */
	final float getMaxScale()
	{
		float max = 0f;
		for ( int j = 0; j < 3; j++ )
			max = Math.max( max, (float)Math.sqrt( matrix.get( 0, j ) * matrix.get( 0, j ) + matrix.get( 1, j ) * matrix.get( 1, j ) + matrix.get( 2, j ) * matrix.get( 2, j ) ) );
		return max;
	}

	/** a rotation about the z axis (the translation becomes zero) */
	public final void rotZ( float angle )
	{
		matrix.rotZ( angle );
	}

	/**
	 * Sets the rotation from Euler angles (x, y, z in radians, applied about x, then y, then z),
	 * keeping the translation.
	 */
	public final void setEuler( Tuple3f euler )
	{
		final Matrix3f rx = new Matrix3f(), ry = new Matrix3f(), rz = new Matrix3f();
		rx.rotX( euler.getX() );
		ry.rotY( euler.getY() );
		rz.rotZ( euler.getZ() );
		rz.mul( ry );
		rz.mul( rx );
		matrix.setRotation( rz );
	}

	/** the Euler angles of the rotation, as set by {@link #setEuler(Tuple3f)} */
	public final void getEuler( Tuple3f euler )
	{
		final float m20 = matrix.get( 2, 0 );
		final float y = (float)Math.asin( Math.max( -1f, Math.min( 1f, -m20 ) ) );
		float x, z;
		if ( Math.abs( m20 ) < 0.99999f )
		{
			x = (float)Math.atan2( matrix.get( 2, 1 ), matrix.get( 2, 2 ) );
			z = (float)Math.atan2( matrix.get( 1, 0 ), matrix.get( 0, 0 ) );
		}
		else
		{
			x = (float)Math.atan2( -matrix.get( 1, 2 ), matrix.get( 1, 1 ) );
			z = 0f;
		}
		euler.set( x, y, z );
	}

	/** this = this * t */
	public final void mul( Transform3D t )
	{
		matrix.mul( t.matrix );
	}

	public final void invert()
	{
		matrix.invert();
	}

	public final void transform( Point3f p )
	{
		matrix.transform( p );
	}

	public final void transform( Vector3f v )
	{
		matrix.transform( v );
	}

	/**
	 * Places a camera at the eye looking at the center with the given up direction: this
	 * transform maps camera coordinates (looking down -z) to world coordinates.
	 */
	public final void lookAt( float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ )
	{
		lookAlong( eyeX, eyeY, eyeZ, centerX - eyeX, centerY - eyeY, centerZ - eyeZ, upX, upY, upZ );
	}

	public final void lookAt( Tuple3f eye, Tuple3f center, Tuple3f up )
	{
		lookAt( eye.getX(), eye.getY(), eye.getZ(), center.getX(), center.getY(), center.getZ(), up.getX(), up.getY(), up.getZ() );
	}

	/** like {@link #lookAt} with a view direction instead of a point to look at */
	public final void lookAlong( float eyeX, float eyeY, float eyeZ, float dirX, float dirY, float dirZ, float upX, float upY, float upZ )
	{
		final Vector3f forward = new Vector3f( dirX, dirY, dirZ );
		forward.normalize();
		final Vector3f side = new Vector3f().cross( forward, new Vector3f( upX, upY, upZ ) );
		side.normalize();
		final Vector3f up = new Vector3f().cross( side, forward );
		matrix.set( new float[] {
			side.getX(), up.getX(), -forward.getX(), eyeX,
			side.getY(), up.getY(), -forward.getY(), eyeY,
			side.getZ(), up.getZ(), -forward.getZ(), eyeZ,
			0f, 0f, 0f, 1f } );
	}

	@Override
	public boolean equals( Object o )
	{
		return ( ( o instanceof Transform3D ) && matrix.equals( ( (Transform3D)o ).matrix ) );
	}

	@Override
	public int hashCode()
	{
		return ( matrix.hashCode() );
	}

	@Override
	public String toString()
	{
		return ( "Transform3D( " + matrix + " )" );
	}
}
