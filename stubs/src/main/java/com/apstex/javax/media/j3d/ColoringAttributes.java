// Stand-in for the apstex IFC toolbox's copy of Java 3D (com.apstex.javax.media.j3d).
// A colour for a shape.
package com.apstex.javax.media.j3d;

import com.apstex.javax.vecmath.Color3f;

public class ColoringAttributes
{
	private final javax.vecmath.Color3f color = new javax.vecmath.Color3f(1f, 1f, 1f);

	/** Copies the colour into the given one. */
	public void getColor(Color3f colorOut)
	{
		colorOut.set(color);
	}
}
