// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a cube shape centred on the origin.
package org.xith3d.scenegraph.primitives;

import org.xith3d.scenegraph.Shape3D;

public class Cube extends Shape3D
{
	/** @see Box#createGeometry the meaning of features, colorAlpha and texCoordsSize */
	public Cube( float size, int features, boolean colorAlpha, int texCoordsSize )
	{
		super( Box.createGeometry( 0f, 0f, 0f, size, size, size, features, colorAlpha, texCoordsSize ) );
	}
}
