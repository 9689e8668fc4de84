// Stand-in for the apstex IFC toolbox's copy of Java 3D (com.apstex.javax.media.j3d).
// A shape: its geometry and appearance.
package com.apstex.javax.media.j3d;

public class Shape3D
{
	private Geometry geometry;
	private Appearance appearance = new Appearance();

	public Geometry getGeometry()
	{
		return geometry;
	}

	public Appearance getAppearance()
	{
		return appearance;
	}
}
