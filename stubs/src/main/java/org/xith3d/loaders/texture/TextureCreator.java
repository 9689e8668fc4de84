// Stand-in for Xith3D (org.xith3d.loaders.texture): makes textures from pictures or a background colour.
package org.xith3d.loaders.texture;

import java.awt.image.BufferedImage;

import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;

public class TextureCreator
{
	private TextureCreator()
	{
	}

	/** a texture holding the picture (flipped as asked) */
	public static Texture2D createTexture( BufferedImage image, TextureLoader.FlipMode flipMode, TextureFormat format, Texture.MipmapMode mipmapMode )
	{
		final Texture2D t = Texture2D.createDrawTexture( format, image.getWidth(), image.getHeight(), false );
		final boolean flip = ( flipMode == TextureLoader.FlipMode.FLIPPED_VERTICALLY );
		final TextureImage2D img = t.getImage0();
		if ( !flip )
			img.setImageData( image );
		else
		{
			final BufferedImage flipped = new BufferedImage( image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB );
			for ( int y = 0; y < image.getHeight(); y++ )
				for ( int x = 0; x < image.getWidth(); x++ )
					flipped.setRGB( x, image.getHeight() - 1 - y, image.getRGB( x, y ) );
			img.setImageData( flipped );
		}
		return t;
	}

	/** a texture holding the picture as it is */
	public static Texture2D createTexture( BufferedImage image, TextureFormat format, Texture.MipmapMode mipmapMode )
	{
		return createTexture( image, TextureLoader.FlipMode.NOT_FLIPPED, format, mipmapMode );
	}

	/** a texture holding the picture scaled to width by height */
	public static Texture2D createTexture( BufferedImage image, TextureLoader.FlipMode flipMode, TextureFormat format, Texture.MipmapMode mipmapMode, int width, int height )
	{
		final BufferedImage scaled = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		final java.awt.Graphics2D g = scaled.createGraphics();
		g.setRenderingHint( java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR );
		g.drawImage( image, 0, 0, width, height, null );
		g.dispose();
		return createTexture( scaled, flipMode, format, mipmapMode );
	}

	/** @param useMipmaps whether mipmaps would be made (only the base level is kept) */
	public static Texture2D createTexture( BufferedImage image, TextureLoader.FlipMode flipMode, TextureFormat format, Texture.MipmapMode mipmapMode, boolean useMipmaps )
	{
		return createTexture( image, flipMode, format, mipmapMode );
	}

	/** a texture of the size filled with the colour (black when null) */
	public static Texture2D createTexture( TextureFormat format, int width, int height, Colorf color )
	{
		final Texture2D t = Texture2D.createDrawTexture( format, width, height, false );
		final int argb = ( color == null ? 0xFF000000 : color.getAWTColor().getRGB() );
		final TextureImage2D img = t.getImage0();
		for ( int i = 0; i < width * height; i++ )
			img.getDataBuffer().setPixel( i, argb );
		return t;
	}
}
