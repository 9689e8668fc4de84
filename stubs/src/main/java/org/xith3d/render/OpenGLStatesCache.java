// Stand-in for Xith3D (org.xith3d.render): the cache of OpenGL states (keeps values; sets no state).
package org.xith3d.render;

import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.TexCoordGeneration;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Transform3D;

/**
 * Holds starting values for 32 texture units and mirrors no OpenGL state, unlike Xith3D, whose
 * renderer keeps this cache matching the live context.
 */
public class OpenGLStatesCache
{
	private static final int UNITS = 32;

	public boolean enabled = true;
	public boolean blendingEnabled = false;
	public boolean alphaTestEnabled = false;
	public boolean depthTestEnabled = true;
	public boolean depthWriteMask = true;
	public boolean cullFaceEnabled = true;
	public boolean lightingEnabled = false;
	public boolean polygonOffsetFillEnabled = false;
	public final Colorf color = new Colorf( 1f, 1f, 1f, 1f );
	public int currentServerTextureUnit = 0;
	public int currentClientTextureUnit = 0;
	public int currentGLSLShaderProgram = 0;
	public final boolean[] texture1DEnabled = new boolean[ UNITS ];
	public final boolean[] texture2DEnabled = new boolean[ UNITS ];
	public final boolean[] texture3DEnabled = new boolean[ UNITS ];
	public final boolean[] textureCMEnabled = new boolean[ UNITS ];
	public final Texture[] currentBoundTexture1D = new Texture[ UNITS ];
	public final Texture[] currentBoundTexture2D = new Texture[ UNITS ];
	public final Texture[] currentBoundTexture3D = new Texture[ UNITS ];
	public final Texture[] currentBoundTextureCM = new Texture[ UNITS ];
	public final TextureMode[] currentTextureMode = new TextureMode[ UNITS ];
	public final Transform3D[] currentTextureMatrix = new Transform3D[ UNITS ];
	public final TexCoordGeneration[] currentTexCoordGen = new TexCoordGeneration[ UNITS ];
	public final int[] texGenEnableMask = new int[ UNITS ];
}
