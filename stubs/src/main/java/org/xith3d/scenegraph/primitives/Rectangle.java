// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a rectangle shape.
package org.xith3d.scenegraph.primitives;

public class Rectangle extends org.xith3d.scenegraph.Shape3D
{
}
