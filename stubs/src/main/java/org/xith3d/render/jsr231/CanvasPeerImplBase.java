// Stand-in for Xith3D (org.xith3d.render.jsr231): the JOGL canvas peer base (draws nothing).
package org.xith3d.render.jsr231;

public abstract class CanvasPeerImplBase extends org.xith3d.render.CanvasPeer
{
}
