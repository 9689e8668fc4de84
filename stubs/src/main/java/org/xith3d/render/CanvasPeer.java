// Stand-in for Xith3D (org.xith3d.render): the canvas peer (draws nothing).
package org.xith3d.render;

public abstract class CanvasPeer
{
}
