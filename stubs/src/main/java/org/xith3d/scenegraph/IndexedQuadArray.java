// Stand-in for Xith3D (org.xith3d.scenegraph): IndexedQuadArray geometry.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class IndexedQuadArray extends IndexedGeometryArray
{
	public IndexedQuadArray( int vertexCount, int indexCount )
	{
		super( GeometryArrayType.QUADS, vertexCount, indexCount );
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new IndexedQuadArray( getMaxVertexCount(), getIndexData().getData().length ) );
	}

	@Override
	public IndexedQuadArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (IndexedQuadArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
