// Stand-in for Xith3D (org.xith3d.render): a process run around each frame.
package org.xith3d.render;

public interface OpenGLProcess
{
}
