// Stand-in for Xith3D (org.xith3d): the geometry classes of shapes.
package org.xith3d;

public class RenderFilter
{
}
