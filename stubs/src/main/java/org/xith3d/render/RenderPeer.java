// Stand-in for Xith3D (org.xith3d.render): the render peer (draws nothing).
package org.xith3d.render;

public abstract class RenderPeer
{
}
