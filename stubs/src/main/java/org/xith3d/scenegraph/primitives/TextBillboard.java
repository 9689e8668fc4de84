// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a text facing the viewer (the text is drawn into its texture).
package org.xith3d.scenegraph.primitives;

import java.awt.Font;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;

public class TextBillboard extends Shape3D
{
	private TextBillboard( float width, float height, Tuple3f position, Texture2D texture )
	{
		final QuadArray q = new QuadArray( 4 );
		final float x = position.getX() - width / 2f, y = position.getY() - height / 2f, z = position.getZ();
		q.setCoordinate( 0, x, y, z );
		q.setCoordinate( 1, x + width, y, z );
		q.setCoordinate( 2, x + width, y + height, z );
		q.setCoordinate( 3, x, y + height, z );
		q.setTextureCoordinate( 0, 0, 0f, 0f );
		q.setTextureCoordinate( 0, 1, 1f, 0f );
		q.setTextureCoordinate( 0, 2, 1f, 1f );
		q.setTextureCoordinate( 0, 3, 0f, 1f );
		setGeometry( q );
		setAppearance( new Appearance( texture ) );
	}

	/**
	 * A billboard of the width centred on the position, whose height follows the text.
	 * @param alignment kept only
	 */
	public static TextBillboard createFixedWidth( float width, Tuple3f position, String text, Colorf color, Font font, int alignment )
	{
		final Texture2D tex = TextTextures.create( text, color, font );
		final float height = width * tex.getHeight() / Math.max( 1, tex.getWidth() );
		return ( new TextBillboard( width, height, position, tex ) );
	}
}
