// Stand-in for Xith3D (org.xith3d.render): the cache of OpenGL states (keeps values only).
package org.xith3d.render;

public class OpenGLStatesCache
{
}
