// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a quad shape.
package org.xith3d.scenegraph.primitives;

public class Quad extends org.xith3d.scenegraph.Shape3D
{
}
