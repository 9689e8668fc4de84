package net.dalmedex.industry.walls;

import java.util.Vector;

/**
 * The snap set that holds a group of walls and the intersections where they meet.
 */
public interface WallSnapSet
{
	/**
	 * The intersections of the wall set.
	 */
	public Vector getIntersectionsForWall(AbstractWallSet wallSet);
}
