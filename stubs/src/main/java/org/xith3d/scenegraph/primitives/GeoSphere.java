// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a geodesic sphere shape (a subdivided octahedron).
package org.xith3d.scenegraph.primitives;

import java.util.ArrayList;
import java.util.List;

import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

public class GeoSphere extends Shape3D
{
	/**
	 * @param features bits of the data made besides coordinates: 2 normals
	 * @param frequency how many times the faces are split in four
	 * @param colorAlpha whether colours would have alpha (no colours are made)
	 * @param texCoordsSize floats per texture coordinate (none are made)
	 */
	public GeoSphere( float radius, int features, int frequency, boolean colorAlpha, int texCoordsSize )
	{
		List<float[][]> tris = new ArrayList<float[][]>();
		final float[][] o = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };
		final int[][] f = { { 4, 0, 2 }, { 0, 5, 2 }, { 5, 1, 2 }, { 1, 4, 2 }, { 0, 4, 3 }, { 5, 0, 3 }, { 1, 5, 3 }, { 4, 1, 3 } };
		for ( int[] t : f )
			tris.add( new float[][] { o[ t[ 0 ] ], o[ t[ 1 ] ], o[ t[ 2 ] ] } );
		for ( int s = 0; s < frequency; s++ )
		{
			final List<float[][]> next = new ArrayList<float[][]>();
			for ( float[][] t : tris )
			{
				final float[] a = mid( t[ 0 ], t[ 1 ] ), b = mid( t[ 1 ], t[ 2 ] ), c = mid( t[ 2 ], t[ 0 ] );
				next.add( new float[][] { t[ 0 ], a, c } );
				next.add( new float[][] { a, t[ 1 ], b } );
				next.add( new float[][] { c, b, t[ 2 ] } );
				next.add( new float[][] { a, b, c } );
			}
			tris = next;
		}
		final TriangleArray g = new TriangleArray( tris.size() * 3 );
		final float[] normals = new float[ tris.size() * 9 ];
		int v = 0;
		for ( float[][] t : tris )
		{
			for ( float[] p : t )
			{
				g.setCoordinate( v, p[ 0 ] * radius, p[ 1 ] * radius, p[ 2 ] * radius );
				System.arraycopy( p, 0, normals, v * 3, 3 );
				v++;
			}
		}
		if ( ( features & Box.NORMALS ) != 0 )
			g.setNormals( 0, normals );
		setGeometry( g );
	}

	private static float[] mid( float[] a, float[] b )
	{
		final float x = a[ 0 ] + b[ 0 ], y = a[ 1 ] + b[ 1 ], z = a[ 2 ] + b[ 2 ];
		final float len = (float)Math.sqrt( x * x + y * y + z * z );
		return ( new float[] { x / len, y / len, z / len } );
	}
}
