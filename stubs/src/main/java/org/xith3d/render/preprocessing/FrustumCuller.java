// Stand-in for Xith3D (org.xith3d.render.preprocessing): the frustum culler.
package org.xith3d.render.preprocessing;

public class FrustumCuller
{
}
