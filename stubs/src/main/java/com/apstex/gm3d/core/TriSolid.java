// Stand-in for the apstex IFC toolbox (com.apstex.gm3d.core): a solid bounded by triangles.
package com.apstex.gm3d.core;

import java.util.ArrayList;
import java.util.List;

public class TriSolid extends Solid
{
	private final List<Object> faces = new ArrayList<Object>();

	public List<Object> getFaces()
	{
		return faces;
	}
}
