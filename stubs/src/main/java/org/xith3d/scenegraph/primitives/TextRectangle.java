// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a rectangle showing text (the text is drawn into its texture).
package org.xith3d.scenegraph.primitives;

import java.awt.Font;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Texture2D;

public class TextRectangle extends Rectangle
{
	private TextRectangle( float width, float height, ZeroPointLocation zeroPoint, float zOffset, Texture2D texture )
	{
		super( width, height, zeroPoint, zOffset, texture );
	}

	/**
	 * A rectangle of the height whose width follows the text.
	 * @param alignment kept only
	 */
	public static TextRectangle createFixedHeight( float height, ZeroPointLocation zeroPoint, float zOffset, String text, Colorf color, Font font, int alignment )
	{
		final Texture2D tex = TextTextures.create( text, color, font );
		final float width = height * tex.getWidth() / Math.max( 1, tex.getHeight() );
		return ( new TextRectangle( width, height, zeroPoint, zOffset, tex ) );
	}
}
