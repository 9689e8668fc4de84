// Stand-in for Xith3D (org.xith3d.scenegraph): line strips (each strip joins its vertices in order).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.GeometryArrayType;

public class LineStripArray extends Geometry
{
	private final int[] stripVertexCounts;

	/**
	 * @param coordSize the floats per coordinate (3)
	 * @param stripVertexCounts the vertices of each strip, adding up to the vertex count
	 */
	public LineStripArray( int coordSize, int vertexCount, int[] stripVertexCounts )
	{
		super( GeometryArrayType.LINE_STRIP, vertexCount );
		this.stripVertexCounts = stripVertexCounts.clone();
	}

	public int getNumStrips()
	{
		return stripVertexCounts.length;
	}

	/** the vertices of each strip (the live array) */
	public int[] getStripVertexCounts()
	{
		return stripVertexCounts;
	}

	@Override
	protected Geometry newInstance()
	{
		return ( new LineStripArray( 3, getMaxVertexCount(), stripVertexCounts ) );
	}

	public LineStripArray cloneNodeComponent( boolean forceDuplicate )
	{
		return ( (LineStripArray)super.cloneNodeComponent( forceDuplicate ) );
	}
}
