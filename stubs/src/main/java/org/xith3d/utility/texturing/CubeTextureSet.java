// Stand-in for Xith3D (org.xith3d.utility.texturing): the six images of a cube map (front, right, back, left, top, bottom).
package org.xith3d.utility.texturing;

import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage;

public class CubeTextureSet
{
	private final TextureImage[] images = new TextureImage[ 6 ];

	/** the faces from textures (their base images); a null texture leaves the face empty */
	public CubeTextureSet( Texture2D front, Texture2D right, Texture2D back, Texture2D left, Texture2D top, Texture2D bottom )
	{
		final Texture2D[] t = { front, right, back, left, top, bottom };
		for ( int i = 0; i < 6; i++ )
			images[ i ] = ( t[ i ] == null ? null : t[ i ].getImage0() );
	}

	/** the faces from six image names, loaded through the texture loader; a face that cannot be loaded stays empty */
	public CubeTextureSet( String[] names )
	{
		for ( int i = 0; i < 6 && i < names.length; i++ )
		{
			final Texture2D t = TextureLoader.getInstance().getTexture( names[ i ], Texture.MipmapMode.BASE_LEVEL );
			images[ i ] = ( t == null ? null : t.getImage0() );
		}
	}

	/** the image of a face (0 front, 1 right, 2 back, 3 left, 4 top, 5 bottom), or null */
	public TextureImage getImage( int face )
	{
		return images[ face ];
	}
}
