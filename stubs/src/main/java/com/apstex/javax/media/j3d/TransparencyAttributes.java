// Stand-in for the apstex IFC toolbox's copy of Java 3D (com.apstex.javax.media.j3d).
// A transparency for a shape (0 opaque, 1 clear).
package com.apstex.javax.media.j3d;

public class TransparencyAttributes
{
	private float transparency;

	public float getTransparency()
	{
		return transparency;
	}
}
