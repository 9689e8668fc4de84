// Stand-in for Xith3D (org.xith3d): the geometry classes shapes belong to.
package org.xith3d;

import java.util.List;

import org.xith3d.scenegraph.Shape3D;

public class RenderFilter
{
	private RenderFilter()
	{
	}

	/** the geometry classes of the shape: null, as no shape is given any */
	public static List<GeometryClass> getShapeGeometryClasses( Shape3D shape )
	{
		return null;
	}
}
