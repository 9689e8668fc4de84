// Stand-in for OpenMaLi (org.openmali.vecmath2): a rotation quaternion (a, b, c, d) = (x, y, z, w).
package org.openmali.vecmath2;

public class Quaternion4f implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private float a;
	private float b;
	private float c;
	private float d;

	public Quaternion4f()
	{
		this( 0f, 0f, 0f, 1f );
	}

	public Quaternion4f( float a, float b, float c, float d )
	{
		set( a, b, c, d );
	}

	public final float getA()
	{
		return a;
	}

	public final float getB()
	{
		return b;
	}

	public final float getC()
	{
		return c;
	}

	public final float getD()
	{
		return d;
	}

	public final void set( float a, float b, float c, float d )
	{
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	/** the rotation of a rotation matrix */
	public final void set( Matrix3f m )
	{
		final float trace = m.m00() + m.m11() + m.m22();
		if ( trace > 0f )
		{
			final float s = (float)Math.sqrt( trace + 1f ) * 2f;
			set( ( m.m21() - m.m12() ) / s, ( m.m02() - m.m20() ) / s, ( m.m10() - m.m01() ) / s, 0.25f * s );
		}
		else if ( m.m00() > m.m11() && m.m00() > m.m22() )
		{
			final float s = (float)Math.sqrt( 1f + m.m00() - m.m11() - m.m22() ) * 2f;
			set( 0.25f * s, ( m.m01() + m.m10() ) / s, ( m.m02() + m.m20() ) / s, ( m.m21() - m.m12() ) / s );
		}
		else if ( m.m11() > m.m22() )
		{
			final float s = (float)Math.sqrt( 1f + m.m11() - m.m00() - m.m22() ) * 2f;
			set( ( m.m01() + m.m10() ) / s, 0.25f * s, ( m.m12() + m.m21() ) / s, ( m.m02() - m.m20() ) / s );
		}
		else
		{
			final float s = (float)Math.sqrt( 1f + m.m22() - m.m00() - m.m11() ) * 2f;
			set( ( m.m02() + m.m20() ) / s, ( m.m12() + m.m21() ) / s, 0.25f * s, ( m.m10() - m.m01() ) / s );
		}
		normalize();
	}

	/** this = spherical interpolation from q1 (alpha 0) to q2 (alpha 1) */
	public final void interpolate( Quaternion4f q1, Quaternion4f q2, float alpha )
	{
		double dot = q1.a * q2.a + q1.b * q2.b + q1.c * q2.c + q1.d * q2.d;
		float sign = 1f;
		if ( dot < 0.0 )
		{
			dot = -dot;
			sign = -1f;
		}
		double s1, s2;
		if ( 1.0 - dot > 1e-6 )
		{
			final double om = Math.acos( dot );
			final double sinom = Math.sin( om );
			s1 = Math.sin( ( 1.0 - alpha ) * om ) / sinom;
			s2 = Math.sin( alpha * om ) / sinom;
		}
		else
		{
			s1 = 1.0 - alpha;
			s2 = alpha;
		}
		s2 *= sign;
		set( (float)( s1 * q1.a + s2 * q2.a ), (float)( s1 * q1.b + s2 * q2.b ), (float)( s1 * q1.c + s2 * q2.c ), (float)( s1 * q1.d + s2 * q2.d ) );
	}

	public final void normalize()
	{
		final float n = (float)Math.sqrt( a * a + b * b + c * c + d * d );
		if ( n > 0f )
			set( a / n, b / n, c / n, d / n );
	}

	@Override
	public boolean equals( Object o )
	{
		if ( !( o instanceof Quaternion4f ) )
			return ( false );
		Quaternion4f q = (Quaternion4f)o;
		return ( a == q.a && b == q.b && c == q.c && d == q.d );
	}

	@Override
	public int hashCode()
	{
		return ( java.util.Arrays.hashCode( new float[] { a, b, c, d } ) );
	}

	@Override
	public String toString()
	{
		return ( "Quaternion4f( " + a + ", " + b + ", " + c + ", " + d + " )" );
	}
}
