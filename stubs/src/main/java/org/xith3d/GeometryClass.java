// Stand-in for Xith3D (org.xith3d): a named class of geometry that shapes can belong to.
package org.xith3d;

public class GeometryClass
{
	private final String name;

	public GeometryClass( String name )
	{
		this.name = name;
	}

	public String name()
	{
		return name;
	}
}
