// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a coloured sphere shape of slices and stacks.
package org.xith3d.scenegraph.primitives;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

public class Sphere extends Shape3D
{
	public Sphere( float x, float y, float z, float radius, int slices, int stacks, Colorf color )
	{
		final TriangleArray t = new TriangleArray( slices * stacks * 6 );
		final float[] normals = new float[ slices * stacks * 18 ];
		int v = 0;
		for ( int i = 0; i < stacks; i++ )
		{
			for ( int j = 0; j < slices; j++ )
			{
				final float[][] c = { point( i, j, slices, stacks ), point( i + 1, j, slices, stacks ), point( i + 1, j + 1, slices, stacks ), point( i, j, slices, stacks ), point( i + 1, j + 1, slices, stacks ), point( i, j + 1, slices, stacks ) };
				for ( float[] n : c )
				{
					t.setCoordinate( v, x + n[ 0 ] * radius, y + n[ 1 ] * radius, z + n[ 2 ] * radius );
					normals[ v * 3 ] = n[ 0 ];
					normals[ v * 3 + 1 ] = n[ 1 ];
					normals[ v * 3 + 2 ] = n[ 2 ];
					v++;
				}
			}
		}
		t.setNormals( 0, normals );
		setGeometry( t );
		final Appearance app = new Appearance();
		if ( color != null )
			app.setColor( color.getRed(), color.getGreen(), color.getBlue() );
		setAppearance( app );
	}

	/** the unit-sphere point of a stack line and slice line */
	static float[] point( int stack, int slice, int slices, int stacks )
	{
		final double theta = Math.PI * stack / stacks;
		final double phi = 2.0 * Math.PI * slice / slices;
		return ( new float[] { (float)( Math.sin( theta ) * Math.cos( phi ) ), (float)Math.cos( theta ), (float)( Math.sin( theta ) * Math.sin( phi ) ) } );
	}
}
