// Stand-in for Xith3D (org.xith3d.render): a process run when the OpenGL context starts.
package org.xith3d.render;

public interface InitProcess
{
}
