// Stand-in for Xith3D (org.xith3d.scenegraph): IndexedTriangleArray geometry.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class IndexedTriangleArray extends IndexedGeometryArray
{
	public IndexedTriangleArray( int vertexCount, int indexCount )
	{
		super( GeometryArrayType.TRIANGLES, vertexCount, indexCount );
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new IndexedTriangleArray( getMaxVertexCount(), getIndexData().getData().length ) );
	}

	@Override
	public IndexedTriangleArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (IndexedTriangleArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
