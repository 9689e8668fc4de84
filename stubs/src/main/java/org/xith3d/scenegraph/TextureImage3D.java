// Stand-in for Xith3D (org.xith3d.scenegraph): a 3D texture image (a stack of layers).
package org.xith3d.scenegraph;

import java.awt.image.BufferedImage;

import org.jagatoo.opengl.enums.TextureImageFormat;

public class TextureImage3D extends TextureImage
{
	public TextureImage3D( TextureImageFormat format, int width, int height, int depth )
	{
		super( format, format.getDefaultInternalFormat(), width, height, depth, null );
	}

	/** makes the pixels when the image has none */
	public void initImageData()
	{
		allocateData();
	}

	/** a picture of one layer */
	public BufferedImage getBufferedImage( int layer )
	{
		return copyToImage( layer * getWidth() * getHeight() );
	}
}
