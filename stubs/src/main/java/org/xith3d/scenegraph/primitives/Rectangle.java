// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a textured rectangle shape in the xy plane.
package org.xith3d.scenegraph.primitives;

import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;

public class Rectangle extends Shape3D
{
	/** which point of the rectangle sits at its origin */
	public static enum ZeroPointLocation
	{
		CENTER_CENTER,
		BOTTOM_LEFT;
	}

	protected Rectangle( float width, float height, ZeroPointLocation zeroPoint, float zOffset, Texture texture )
	{
		final float x0 = ( zeroPoint == ZeroPointLocation.BOTTOM_LEFT ) ? 0f : -width / 2f;
		final float y0 = ( zeroPoint == ZeroPointLocation.BOTTOM_LEFT ) ? 0f : -height / 2f;
		final QuadArray q = new QuadArray( 4 );
		q.setCoordinate( 0, x0, y0, zOffset );
		q.setCoordinate( 1, x0 + width, y0, zOffset );
		q.setCoordinate( 2, x0 + width, y0 + height, zOffset );
		q.setCoordinate( 3, x0, y0 + height, zOffset );
		q.setTextureCoordinate( 0, 0, 0f, 0f );
		q.setTextureCoordinate( 0, 1, 1f, 0f );
		q.setTextureCoordinate( 0, 2, 1f, 1f );
		q.setTextureCoordinate( 0, 3, 0f, 1f );
		setGeometry( q );
		setAppearance( texture == null ? new Appearance() : new Appearance( texture ) );
	}
}
