// Stand-in for Xith3D (org.xith3d.scenegraph): geometry whose faces are given by vertex indices.
package org.xith3d.scenegraph;

import org.jagatoo.geometry.GeomNioIntData;
import org.jagatoo.opengl.enums.GeometryArrayType;

public abstract class IndexedGeometryArray extends Geometry
{
	private final GeomNioIntData indices;
	private int validIndexCount;

	protected IndexedGeometryArray( GeometryArrayType type, int vertexCount, int indexCount )
	{
		super( type, vertexCount );
		this.indices = new GeomNioIntData( indexCount );
		this.validIndexCount = indexCount;
	}

	/** the number of indices in use */
	public final int getIndexCount()
	{
		return validIndexCount;
	}

	public final void setValidIndexCount( int count )
	{
		this.validIndexCount = count;
	}

	public final GeomNioIntData getIndexData()
	{
		return indices;
	}

	/** the indices (the live array) */
	public final int[] getIndex()
	{
		return indices.getData();
	}

	public final int getIndex( int i )
	{
		return indices.getData()[ i ];
	}

	public final void setIndex( int i, int vertex )
	{
		indices.getData()[ i ] = vertex;
	}

	/** copies the indices in from the start */
	public final void setIndex( int[] values )
	{
		System.arraycopy( values, 0, indices.getData(), 0, Math.min( values.length, indices.getData().length ) );
	}

	@Override
	int getFaceVertexCount()
	{
		return validIndexCount;
	}

	@Override
	int getFaceVertex( int corner )
	{
		return indices.getData()[ corner ];
	}

	@Override
	void copyDataTo( Geometry g )
	{
		super.copyDataTo( g );
		final IndexedGeometryArray ig = (IndexedGeometryArray)g;
		ig.setIndex( indices.getData() );
		ig.validIndexCount = validIndexCount;
	}
}
