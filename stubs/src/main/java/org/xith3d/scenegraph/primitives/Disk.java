// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a disk shape of radius 1 in the xy plane.
package org.xith3d.scenegraph.primitives;

import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

public class Disk extends Shape3D
{
	/**
	 * @param slices the triangles around the centre
	 * @param features bits of the data made besides coordinates: 2 normals, 8 texture coordinates
	 * @param colorAlpha whether colours would have alpha (no colours are made)
	 * @param texCoordsSize floats per texture coordinate
	 */
	public Disk( int slices, int features, boolean colorAlpha, int texCoordsSize )
	{
		final TriangleArray t = new TriangleArray( slices * 3 );
		final float[] normals = new float[ slices * 9 ];
		for ( int i = 0; i < slices; i++ )
		{
			final double a0 = 2.0 * Math.PI * i / slices, a1 = 2.0 * Math.PI * ( i + 1 ) / slices;
			final float[][] p = { { 0f, 0f }, { (float)Math.cos( a0 ), (float)Math.sin( a0 ) }, { (float)Math.cos( a1 ), (float)Math.sin( a1 ) } };
			for ( int k = 0; k < 3; k++ )
			{
				t.setCoordinate( i * 3 + k, p[ k ][ 0 ], p[ k ][ 1 ], 0f );
				normals[ ( i * 3 + k ) * 3 + 2 ] = 1f;
				if ( ( features & Box.TEXTURE_COORDINATES ) != 0 && texCoordsSize > 0 )
				{
					final float[] tc = new float[ texCoordsSize ];
					tc[ 0 ] = ( p[ k ][ 0 ] + 1f ) / 2f;
					if ( texCoordsSize > 1 )
						tc[ 1 ] = ( p[ k ][ 1 ] + 1f ) / 2f;
					t.setTextureCoordinate( 0, i * 3 + k, tc );
				}
			}
		}
		if ( ( features & Box.NORMALS ) != 0 )
			t.setNormals( 0, normals );
		setGeometry( t );
	}
}
