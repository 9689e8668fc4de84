// Stand-in for Xith3D (org.xith3d.render.config): the OpenGL layers.
package org.xith3d.render.config;

public enum OpenGLLayer
{
	JOGL_AWT;
}
