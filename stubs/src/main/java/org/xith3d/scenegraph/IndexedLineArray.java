// Stand-in for Xith3D (org.xith3d.scenegraph): IndexedLineArray geometry.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class IndexedLineArray extends IndexedGeometryArray
{
	public IndexedLineArray( int vertexCount, int indexCount )
	{
		super( GeometryArrayType.LINES, vertexCount, indexCount );
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new IndexedLineArray( getMaxVertexCount(), getIndexData().getData().length ) );
	}

	@Override
	public IndexedLineArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (IndexedLineArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
