// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a sky sphere.
package org.xith3d.scenegraph.primitives;

public class SkySphere extends org.xith3d.scenegraph.Shape3D
{
}
