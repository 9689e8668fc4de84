// Stand-in for Xith3D (org.xith3d.render): the OpenGL capabilities (none: no OpenGL context is made).
package org.xith3d.render;

public class OpenGLCapabilities
{
	public int getMaxTextureSize()
	{
		return 0;
	}

	public int getMaxTextureUnits()
	{
		return 0;
	}

	public int getMaxTextures()
	{
		return 0;
	}

	public int getMaxTextureCoords()
	{
		return 0;
	}
}
