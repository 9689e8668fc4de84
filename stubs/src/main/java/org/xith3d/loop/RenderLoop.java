// Stand-in for Xith3D (org.xith3d.loop): the render loop (renders nothing).
package org.xith3d.loop;

public class RenderLoop
{
}
