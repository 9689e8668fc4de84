// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a box shape (six quads).
package org.xith3d.scenegraph.primitives;

import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;

public class Box extends Shape3D
{
	/** feature bit: normals */
	static final int NORMALS = 2;
	/** feature bit: texture coordinates */
	static final int TEXTURE_COORDINATES = 8;

	/**
	 * A box centred on the point.
	 * @param features bits of the data made besides coordinates: 2 normals, 8 texture coordinates
	 * @param colorAlpha whether colours would have alpha (no colours are made)
	 * @param texCoordsSize floats per texture coordinate
	 */
	public Box( float x, float y, float z, float width, float height, float depth, int features, boolean colorAlpha, int texCoordsSize )
	{
		super( createGeometry( x, y, z, width, height, depth, features, colorAlpha, texCoordsSize ) );
	}

	/** the geometry of such a box: 24 vertices, four per face */
	public static Geometry createGeometry( float x, float y, float z, float width, float height, float depth, int features, boolean colorAlpha, int texCoordsSize )
	{
		final float hx = width / 2f, hy = height / 2f, hz = depth / 2f;
		// each face: normal, then four corners counter-clockwise seen from outside
		final float[][] faces = {
			{ 0, 0, 1, -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1 },
			{ 0, 0, -1, 1, -1, -1, -1, -1, -1, -1, 1, -1, 1, 1, -1 },
			{ 1, 0, 0, 1, -1, 1, 1, -1, -1, 1, 1, -1, 1, 1, 1 },
			{ -1, 0, 0, -1, -1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1 },
			{ 0, 1, 0, -1, 1, 1, 1, 1, 1, 1, 1, -1, -1, 1, -1 },
			{ 0, -1, 0, -1, -1, -1, 1, -1, -1, 1, -1, 1, -1, -1, 1 } };
		final float[][] st = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
		final QuadArray q = new QuadArray( 24 );
		final float[] normals = new float[ 72 ];
		for ( int f = 0; f < 6; f++ )
		{
			for ( int k = 0; k < 4; k++ )
			{
				final int v = f * 4 + k;
				q.setCoordinate( v, x + faces[ f ][ 3 + k * 3 ] * hx, y + faces[ f ][ 4 + k * 3 ] * hy, z + faces[ f ][ 5 + k * 3 ] * hz );
				normals[ v * 3 ] = faces[ f ][ 0 ];
				normals[ v * 3 + 1 ] = faces[ f ][ 1 ];
				normals[ v * 3 + 2 ] = faces[ f ][ 2 ];
				if ( ( features & TEXTURE_COORDINATES ) != 0 && texCoordsSize > 0 )
				{
					final float[] tc = new float[ texCoordsSize ];
					tc[ 0 ] = st[ k ][ 0 ];
					if ( texCoordsSize > 1 )
						tc[ 1 ] = st[ k ][ 1 ];
					q.setTextureCoordinate( 0, v, tc );
				}
			}
		}
		if ( ( features & NORMALS ) != 0 )
			q.setNormals( 0, normals );
		return q;
	}
}
