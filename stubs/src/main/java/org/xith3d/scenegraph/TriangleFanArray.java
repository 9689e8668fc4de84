// Stand-in for Xith3D (org.xith3d.scenegraph): TriangleFanArray geometry.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class TriangleFanArray extends Geometry
{
	public TriangleFanArray( int vertexCount )
	{
		super( GeometryArrayType.TRIANGLE_FAN, vertexCount );
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new TriangleFanArray( getMaxVertexCount() ) );
	}

	@Override
	public TriangleFanArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (TriangleFanArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
