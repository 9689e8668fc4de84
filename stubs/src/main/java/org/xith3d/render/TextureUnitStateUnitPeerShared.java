// Stand-in for Xith3D (org.xith3d.render): the texture unit state peer (binds nothing; keeps the states cache up to date).
package org.xith3d.render;

import javax.media.opengl.GL;

import org.xith3d.scenegraph.Texture;

public class TextureUnitStateUnitPeerShared
{
	private TextureUnitStateUnitPeerShared()
	{
	}

	/**
	 * Records that the texture is the only one bound on the unit for the target (no OpenGL call
	 * is made: there is no context).
	 * @param textureName the OpenGL name (kept only)
	 * @param target GL_TEXTURE_1D, GL_TEXTURE_2D, GL_TEXTURE_3D or GL_TEXTURE_CUBE_MAP
	 */
	public static void glBindOnlyOneTextureToUnit( GL gl, int unit, Texture texture, OpenGLStatesCache states, int textureName, int target )
	{
		states.currentBoundTexture1D[ unit ] = ( target == GL.GL_TEXTURE_1D ? texture : null );
		states.currentBoundTexture2D[ unit ] = ( target == GL.GL_TEXTURE_2D ? texture : null );
		states.currentBoundTexture3D[ unit ] = ( target == GL.GL_TEXTURE_3D ? texture : null );
		states.currentBoundTextureCM[ unit ] = ( target == GL.GL_TEXTURE_CUBE_MAP ? texture : null );
	}
}
