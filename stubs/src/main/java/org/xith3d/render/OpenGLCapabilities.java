// Stand-in for Xith3D (org.xith3d.render): the OpenGL capabilities.
package org.xith3d.render;

public class OpenGLCapabilities
{
}
