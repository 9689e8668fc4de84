// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a geodesic sphere shape.
package org.xith3d.scenegraph.primitives;

public class GeoSphere extends org.xith3d.scenegraph.Shape3D
{
}
