// Stand-in for Xith3D (org.xith3d.render): a reference to an OpenGL name.
package org.xith3d.render;

public class SceneGraphOpenGLReference
{
}
