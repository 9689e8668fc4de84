// Stand-in for Xith3D (org.xith3d.scenegraph): QuadArray geometry.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class QuadArray extends Geometry
{
	public QuadArray( int vertexCount )
	{
		super( GeometryArrayType.QUADS, vertexCount );
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new QuadArray( getMaxVertexCount() ) );
	}

	@Override
	public QuadArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (QuadArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
