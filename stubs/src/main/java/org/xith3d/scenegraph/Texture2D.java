// Stand-in for Xith3D (org.xith3d.scenegraph): a 2D texture.
package org.xith3d.scenegraph;

import java.awt.Graphics2D;

import org.jagatoo.opengl.enums.TextureFormat;

public class Texture2D extends Texture
{
	public Texture2D( TextureFormat format )
	{
		super( format );
	}

	/**
	 * A texture to draw on, with its image made.
	 * @param yUp whether the image rows run bottom to top (kept only)
	 */
	public static Texture2D createDrawTexture( TextureFormat format, int width, int height, boolean yUp )
	{
		final Texture2D t = new Texture2D( format );
		t.addImage( new TextureImage2D( format.getDefaultTextureImageFormat(), format.getInternalFormat(), width, height, true ) );
		return t;
	}

	/** @param useDirtyRects whether only changed parts are sent to the card (kept only) */
	public static Texture2D createDrawTexture( TextureFormat format, int width, int height, boolean yUp, boolean useDirtyRects )
	{
		return createDrawTexture( format, width, height, yUp );
	}

	/** the base image, or null */
	public TextureImage2D getImage0()
	{
		return (TextureImage2D)getImage( 0 );
	}

	/** appends an image as the next mipmap level */
	public void addImage( TextureImage2D image )
	{
		addImageInternal( image );
	}

	/** a Graphics2D drawing on the base image */
	public Graphics2D getTextureCanvas()
	{
		return getImage0().getBufferedImage( true ).createGraphics();
	}
}
