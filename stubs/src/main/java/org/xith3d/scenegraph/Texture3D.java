// Stand-in for Xith3D (org.xith3d.scenegraph): a 3D texture.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureFormat;

public class Texture3D extends Texture
{
	private TextureBoundaryMode boundaryModeR = TextureBoundaryMode.WRAP;

	public Texture3D( TextureFormat format )
	{
		super( format );
	}

	/** the depth of the base image (0 without one) */
	public int getDepth()
	{
		final TextureImage img = getImage( 0 );
		return ( img == null ? 0 : img.getDepthValue() );
	}

	public TextureBoundaryMode getBoundaryModeR()
	{
		return boundaryModeR;
	}

	public void setBoundaryModeR( TextureBoundaryMode mode )
	{
		this.boundaryModeR = mode;
	}

	/** appends an image as the next mipmap level */
	public void addImage( TextureImage3D image )
	{
		addImageInternal( image );
	}
}
