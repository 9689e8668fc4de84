// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a cube shape.
package org.xith3d.scenegraph.primitives;

public class Cube extends org.xith3d.scenegraph.Shape3D
{
}
