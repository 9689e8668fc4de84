// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a sphere shape.
package org.xith3d.scenegraph.primitives;

public class Sphere extends org.xith3d.scenegraph.Shape3D
{
}
