// Stand-in for Xith3D (org.xith3d.scenegraph): a cube-map texture (six faces).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.utility.texturing.CubeTextureSet;

public class TextureCubeMap extends Texture
{
	private final TextureImage[] faces = new TextureImage[ 6 ];

	/**
	 * @param size the face size (kept only; the faces keep their own sizes)
	 * @param faces the six faces, in the order of the set
	 */
	public TextureCubeMap( TextureFormat format, int size, CubeTextureSet faces )
	{
		super( format );
		for ( int i = 0; i < 6; i++ )
			this.faces[ i ] = faces.getImage( i );
		setImage( 0, this.faces[ 0 ] );
	}

	/** the image of a face at a mipmap level (only level 0 is kept), or null */
	public TextureImage getImage( int level, int face )
	{
		return ( level == 0 && face >= 0 && face < 6 ? faces[ face ] : null );
	}
}
