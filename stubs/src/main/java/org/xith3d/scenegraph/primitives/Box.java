// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a box shape.
package org.xith3d.scenegraph.primitives;

public class Box extends org.xith3d.scenegraph.Shape3D
{
}
