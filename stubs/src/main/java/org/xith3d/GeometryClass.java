// Stand-in for Xith3D (org.xith3d): a named class of geometry.
package org.xith3d;

public class GeometryClass
{
}
