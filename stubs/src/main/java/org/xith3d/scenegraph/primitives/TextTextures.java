// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): draws a text into a texture for the text primitives.
package org.xith3d.scenegraph.primitives;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.openmali.vecmath2.Colorf;
import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;

final class TextTextures
{
	private TextTextures()
	{
	}

	/** a transparent texture with the text in the colour and font */
	static Texture2D create( String text, Colorf color, Font font )
	{
		final BufferedImage probe = new BufferedImage( 1, 1, BufferedImage.TYPE_INT_ARGB );
		final Graphics2D pg = probe.createGraphics();
		final FontMetrics fm = pg.getFontMetrics( font );
		pg.dispose();
		final int w = Math.max( 1, fm.stringWidth( text == null ? "" : text ) );
		final int h = Math.max( 1, fm.getHeight() );
		final BufferedImage img = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
		final Graphics2D g = img.createGraphics();
		g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		g.setFont( font );
		g.setColor( color == null ? java.awt.Color.BLACK : color.getAWTColor() );
		g.drawString( text == null ? "" : text, 0, fm.getAscent() );
		g.dispose();
		return TextureCreator.createTexture( img, TextureLoader.FlipMode.FLIPPED_VERTICALLY, TextureFormat.RGBA, Texture.MipmapMode.BASE_LEVEL );
	}
}
