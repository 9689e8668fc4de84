// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a disk shape.
package org.xith3d.scenegraph.primitives;

public class Disk extends org.xith3d.scenegraph.Shape3D
{
}
