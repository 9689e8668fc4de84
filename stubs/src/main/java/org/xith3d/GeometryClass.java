// Stand-in for Xith3D (org.xith3d): a named class of geometry that shapes can belong to.
package org.xith3d;

public abstract class GeometryClass
{
	public abstract String name();
}
