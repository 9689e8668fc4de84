/*
 * Step-shaped prism with a vertical face at the base point's x and a flat top reaching out to x +
 * run at height rise. Vertices 0 to 3 form the vertical face, and vertices 1, 2, 4 and 5 form the
 * top. The index list names the eight triangles over these vertices, shaded in two grey levels.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import org.openmali.vecmath2.Colorf;

public class TriangularStep extends TriangularPrism
{
	private static final float LIGHTING_60_PERCENT = 0.6f;
	private static final float LIGHTING_50_PERCENT = 0.5f;

	public TriangularStep(float rise, float run, float width)
	{
		super(rise, run, width);
	}

	public TriangularStep(float rise, float run, float width, Point3f pt)
	{
		super(rise, run, width, pt);
	}

	/**
	 * Only the top front corners, 1 and 2, are 0.6 and the rest are 0.5, so the faces that meet
	 * that edge brighten toward it.
	 */
	protected Colorf[] getColors()
	{
		return new Colorf[]{new Colorf(LIGHTING_50_PERCENT, LIGHTING_50_PERCENT, LIGHTING_50_PERCENT),
							new Colorf(LIGHTING_60_PERCENT, LIGHTING_60_PERCENT, LIGHTING_60_PERCENT),
							new Colorf(LIGHTING_60_PERCENT, LIGHTING_60_PERCENT, LIGHTING_60_PERCENT),
							new Colorf(LIGHTING_50_PERCENT, LIGHTING_50_PERCENT, LIGHTING_50_PERCENT),
							new Colorf(LIGHTING_50_PERCENT, LIGHTING_50_PERCENT, LIGHTING_50_PERCENT),
							new Colorf(LIGHTING_50_PERCENT, LIGHTING_50_PERCENT, LIGHTING_50_PERCENT),
							};
	}
	/**
	 * Triangle pairs in order: the sloped face 0-3-4-5 from the bottom at x to the top at x + run,
	 * the top 1-2-4-5, one triangle for each end, then the vertical face 0-1-2-3.
	 */
	protected int[] getCoordIndices()
	{
		return new int[]{	0, 5, 3,
							5, 4, 3,
							5, 2, 1,
							5, 4, 2,
							0, 5, 1,
							3, 2, 4,
							0, 1, 2,
							0, 2, 3};
	}

	/**
	 * Example: a base point at the origin with rise 1, run 2 and width 4 puts vertex 1 at (0,-2,1)
	 * and vertex 4 at (2,2,1).
	 */
	protected Point3f[] getCoordinates()
	{
		Point3f[] coords = new Point3f[]{new Point3f(getBasePoint().x,getBasePoint().y-getWidth()/2,getBasePoint().z),
										 new Point3f(getBasePoint().x,getBasePoint().y-getWidth()/2,getBasePoint().z+getRise()),
										 new Point3f(getBasePoint().x,getBasePoint().y+getWidth()/2,getBasePoint().z+getRise()),
										 new Point3f(getBasePoint().x,getBasePoint().y+getWidth()/2, getBasePoint().z),
										 new Point3f(getBasePoint().x+getRun(),getBasePoint().y+getWidth()/2,getBasePoint().z+getRise()),
										 new Point3f(getBasePoint().x+getRun(),getBasePoint().y-getWidth()/2,getBasePoint().z+getRise())};
		return coords;
	}

}
