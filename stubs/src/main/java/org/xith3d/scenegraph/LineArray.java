// Stand-in for Xith3D (org.xith3d.scenegraph): LineArray geometry.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class LineArray extends Geometry
{
	public LineArray( int vertexCount )
	{
		super( GeometryArrayType.LINES, vertexCount );
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new LineArray( getMaxVertexCount() ) );
	}

	@Override
	public LineArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (LineArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
