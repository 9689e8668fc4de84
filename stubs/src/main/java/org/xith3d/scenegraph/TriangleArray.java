// Stand-in for Xith3D (org.xith3d.scenegraph): TriangleArray geometry.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class TriangleArray extends Geometry
{
	public TriangleArray( int vertexCount )
	{
		super( GeometryArrayType.TRIANGLES, vertexCount );
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new TriangleArray( getMaxVertexCount() ) );
	}

	@Override
	public TriangleArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (TriangleArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
