// Stand-in for Xith3D (org.xith3d.scenegraph): the uniform values of a GLSL program (kept by name).
package org.xith3d.scenegraph;

import java.util.LinkedHashMap;
import java.util.Map;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector4f;

public class GLSLParameters extends NodeComponent
{
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public GLSLParameters()
	{
	}

	public void setUniformVar( String name, float value )
	{
		values.put( name, value );
	}

	public void setUniformVar( String name, int value )
	{
		values.put( name, value );
	}

	public void setUniformVar( String name, int[] value )
	{
		values.put( name, value.clone() );
	}

	public void setUniformVar( String name, float[] value )
	{
		values.put( name, value.clone() );
	}

	public void setUniformVar( String name, Tuple3f value )
	{
		values.put( name, new Tuple3f( value ) );
	}

	public void setUniformVar( String name, Tuple3f[] value )
	{
		final Tuple3f[] copy = new Tuple3f[ value.length ];
		for ( int i = 0; i < value.length; i++ )
			copy[ i ] = ( value[ i ] == null ? null : new Tuple3f( value[ i ] ) );
		values.put( name, copy );
	}

	public void setUniformVar( String name, Vector4f value )
	{
		values.put( name, new Vector4f( value ) );
	}

	public void setUniformVar( String name, Matrix3f value )
	{
		values.put( name, new Matrix3f( value ) );
	}

	public void setUniformVar( String name, Matrix4f value )
	{
		values.put( name, new Matrix4f( value ) );
	}
}
