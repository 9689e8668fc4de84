// Stand-in for Xith3D (org.xith3d.render): references to OpenGL names.
package org.xith3d.render;

public class SceneGraphOpenGLReferences
{
}
