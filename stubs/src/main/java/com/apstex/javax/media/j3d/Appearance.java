// Stand-in for the apstex IFC toolbox's copy of Java 3D (com.apstex.javax.media.j3d).
// A shape's appearance: colouring, transparency and material, each possibly missing (null).
package com.apstex.javax.media.j3d;

public class Appearance
{
	private ColoringAttributes coloringAttributes;
	private TransparencyAttributes transparencyAttributes;
	private Material material = new Material();

	public ColoringAttributes getColoringAttributes()
	{
		return coloringAttributes;
	}

	public TransparencyAttributes getTransparencyAttributes()
	{
		return transparencyAttributes;
	}

	public Material getMaterial()
	{
		return material;
	}
}
