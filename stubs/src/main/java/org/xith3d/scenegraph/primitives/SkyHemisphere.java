// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a sky hemisphere.
package org.xith3d.scenegraph.primitives;

public class SkyHemisphere extends org.xith3d.scenegraph.Shape3D
{
}
