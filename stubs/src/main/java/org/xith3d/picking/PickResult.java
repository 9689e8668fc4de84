// Stand-in for Xith3D (org.xith3d.picking): a shape hit by a pick ray.
package org.xith3d.picking;

import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Leaf;

public class PickResult implements Comparable<PickResult>
{
	private final Leaf node;
	private final float minimumDistance;
	private final int faceIndex;
	private final Point3f pos;

	/**
	 * @param minimumDistance the distance along the ray to the nearest hit
	 * @param faceIndex the face hit nearest
	 * @param pos the nearest hit point, in world coordinates
	 */
	public PickResult( Leaf node, float minimumDistance, int faceIndex, Point3f pos )
	{
		this.node = node;
		this.minimumDistance = minimumDistance;
		this.faceIndex = faceIndex;
		this.pos = pos;
	}

	public Leaf getNode()
	{
		return node;
	}

	public float getMinimumDistance()
	{
		return minimumDistance;
	}

	public int getFaceIndex()
	{
		return faceIndex;
	}

	/** the nearest hit point (world coordinates) */
	public Point3f getPos()
	{
		return pos;
	}

	/** nearer results first */
	public int compareTo( PickResult o )
	{
		return Float.compare( minimumDistance, o.minimumDistance );
	}
}
