// Stand-in for Xith3D (org.xith3d.render.jsr231): the GLSL program peer (no OpenGL: nothing is applied).
package org.xith3d.render.jsr231;

import javax.media.opengl.GL;

import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.render.RenderPeer;
import org.xith3d.scenegraph.GLSLContext;

public class GLSLShaderProgramStateUnitPeer
{
	/** whether uniform values are cached between frames */
	public static enum CacheMode
	{
		CACHING,
		NON_CACHING;
	}

	private static CacheMode valueCacheMode = CacheMode.CACHING;

	public static void setValueCacheMode( CacheMode mode )
	{
		valueCacheMode = mode;
	}

	/** applies the program to the OpenGL context (there is none: nothing is applied) */
	public static void apply( GL gl, GLSLContext context, CanvasPeer canvasPeer, OpenGLStatesCache statesCache, RenderPeer.RenderMode renderMode )
	{
	}

	/** false: there is no OpenGL context */
	public static boolean areARBShaderObjectsSupported( GL gl )
	{
		return false;
	}
}
