// Stand-in for Xith3D (org.xith3d.scenegraph): LineStripArray geometry.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class LineStripArray extends Geometry
{
	public LineStripArray( int vertexCount )
	{
		super( GeometryArrayType.LINE_STRIP, vertexCount );
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new LineStripArray( getMaxVertexCount() ) );
	}

	@Override
	public LineStripArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (LineStripArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
