/*
 * Ramp-shaped prism whose sloped face rises from the edge at the base point's x to full height at
 * x + run. Vertices 0 to 3 form a base rectangle on the z plane, and vertices 4 and 5 form the top
 * edge at z + rise above the far side. The index list names the eight triangles over these
 * vertices, and the colour list shades them in three grey levels.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import org.openmali.vecmath2.Colorf;

public class TriangularRamp extends TriangularPrism
{
	private static final float LIGHTING_60_PERCENT = 0.6f;
	private static final float LIGHTING_40_PERCENT = 0.4f;
	private static final float LIGHTING_80_PERCENT = 0.8f;

	public TriangularRamp(float rise, float run, float width)
	{
		super(rise, run, width);
	}

	public TriangularRamp(float rise, float run, float width, Point3f pt)
	{
		super(rise, run, width, pt);
	}

	/**
	 * The near bottom edge is 0.6, the far bottom edge 0.4 and the top edge 0.8, so the slope
	 * blends from 0.6 up to 0.8.
	 */
	protected Colorf[] getColors()
	{
		return new Colorf[]{new Colorf(LIGHTING_60_PERCENT, LIGHTING_60_PERCENT, LIGHTING_60_PERCENT),
							new Colorf(LIGHTING_60_PERCENT, LIGHTING_60_PERCENT, LIGHTING_60_PERCENT),
							new Colorf(LIGHTING_40_PERCENT, LIGHTING_40_PERCENT, LIGHTING_40_PERCENT),
							new Colorf(LIGHTING_40_PERCENT, LIGHTING_40_PERCENT, LIGHTING_40_PERCENT),
							new Colorf(LIGHTING_80_PERCENT, LIGHTING_80_PERCENT, LIGHTING_80_PERCENT),
							new Colorf(LIGHTING_80_PERCENT, LIGHTING_80_PERCENT, LIGHTING_80_PERCENT),
							};
	}
	/**
	 * Triangle pairs in order: the sloped face 0-1-4-5, the vertical face 2-3-4-5 at x + run, one
	 * triangle for each end at y - width/2 and y + width/2, then the base 0-1-2-3.
	 */
	protected int[] getCoordIndices()
	{
		return new int[]{	0, 1, 4,
							0, 4, 5,
							3, 2, 4,
							3, 4, 5,
							0, 5, 3,
							1, 4, 2,
							0, 1, 2,
							0, 2, 3};
	}

	/**
	 * The width is centred on the base point's y. Example: a base point at the origin with rise 1,
	 * run 2 and width 4 puts vertex 0 at (0,-2,0) and vertex 4 at (2,2,1).
	 */
	protected Point3f[] getCoordinates()
	{
		Point3f[] coords = new Point3f[]{new Point3f(getBasePoint().x		, getBasePoint().y-getWidth()/2, getBasePoint().z			),
										 new Point3f(getBasePoint().x		, getBasePoint().y+getWidth()/2, getBasePoint().z			),
										 new Point3f(getBasePoint().x+getRun(), getBasePoint().y+getWidth()/2, getBasePoint().z			),
										 new Point3f(getBasePoint().x+getRun(), getBasePoint().y-getWidth()/2, getBasePoint().z			),
										 new Point3f(getBasePoint().x+getRun(), getBasePoint().y+getWidth()/2, getBasePoint().z+getRise()	),
										 new Point3f(getBasePoint().x+getRun(), getBasePoint().y-getWidth()/2, getBasePoint().z+getRise()	)};
		return coords;
	}

}
