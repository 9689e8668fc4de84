// Stand-in for Xith3D (org.xith3d.render): the OpenGL driver information.
package org.xith3d.render;

public class OpenGLInfo
{
}
