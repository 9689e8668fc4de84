/*
 * Provides static helpers: one picks the selected PowerIntent objects out of a solution, and the
 * others search the graph of wall segments linked through getConnectingSegments. findAPathbetween
 * returns the first route a depth-first search reaches. findShortestPathBetween tries every route
 * and keeps the one with the smallest summed segment length. Both add segments as the recursion
 * unwinds, so results list the end segment first and the start segment last.
 */
package net.lanmerex.icelib.electrical;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.industry.walls.AbstractWallSegment;

public abstract class ElectricalUtility
{
	/**
	 * Returns all the power intents in the solution that are currently selected
	 *  
	 * @param solution containing the power intents
	 * 
	 * @return Vector<PowerIntent> containing the selected power intents
	 */
	public static Vector<PowerIntent> getSelectedPowerIntents(Solution solution)
	{
		Vector vect = new Vector();
		for (Iterator it = solution.getSelectedEntityIterator(); it.hasNext();)
		{
			Object obj = it.next();
			if (obj instanceof PowerIntent)
			{
				vect.add( (PowerIntent)obj);
			}
		}
		return vect;
	}
	
	public static Collection<AbstractWallSegment> findAPathbetween(AbstractWallSegment wallSegment1, AbstractWallSegment wallSegment2)
	{
		Vector<AbstractWallSegment> path = new Vector<AbstractWallSegment>();
		// Returns an empty collection when end is unreachable; for segments A-B-C the result is
		// [C, B, A].
		findPath(wallSegment1, wallSegment2, new Vector<AbstractWallSegment>(), path);
		return path;
	}
	
	private static boolean findPath(AbstractWallSegment start, AbstractWallSegment end, Collection<AbstractWallSegment> visited, Collection<AbstractWallSegment> path)
	{
		// One visited collection is shared by all branches, so a segment is never entered twice,
		// even when it was first reached through a dead end.
		visited.add(start);
		if (start == end)
		{
			path.add(end);
			return true;
		}
		else
		{
			for ( AbstractWallSegment wallSegment : start.getConnectingSegments() )
			{
				if ( !visited.contains(wallSegment) && findPath( wallSegment, end, visited, path) )
				{
					path.add(start);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null rather than an empty collection when end is unreachable; start equal to end
	 * gives just [start].
	 */
	public static Collection<AbstractWallSegment> findShortestPathBetween(AbstractWallSegment wallSegment1, AbstractWallSegment wallSegment2)
	{
		return findShortestPath(wallSegment1, wallSegment2, new Vector<AbstractWallSegment>());
	}
	
	private static Collection<AbstractWallSegment> findShortestPath(AbstractWallSegment start, AbstractWallSegment end, Collection<AbstractWallSegment> visited)
	{
		visited.add(start);
		Collection<AbstractWallSegment> shortestPath = null;
		if (start == end)
		{
			shortestPath = new Vector<AbstractWallSegment>();
		}
		else
		{
			for ( AbstractWallSegment wallSegment : start.getConnectingSegments() )
			{
				if ( !visited.contains(wallSegment) )
				{
					// Each branch gets its own copy of visited, so a segment used on one route
					// stays open to another, and every simple route gets tried.
					Collection<AbstractWallSegment> path = findShortestPath( wallSegment, end, copySegmentCollection(visited));
					// The strict comparison keeps the first found of equally long paths; lengths
					// include the start and end segments.
					if ( path != null && (shortestPath == null || (calculatePathLength(path) < calculatePathLength(shortestPath)) ) )
					{
						shortestPath = path;
					}
				}
			}
		}
		if ( shortestPath != null )
		{
			shortestPath.add(start);
		}
		return shortestPath;
	}
	
	private static float calculatePathLength(Collection<AbstractWallSegment> path)
	{
		float length = 0;
		for ( AbstractWallSegment wallSegment : path )
		{
			length += wallSegment.getLength();
		}
		return length;
	}
	
	private static Collection<AbstractWallSegment> copySegmentCollection(Collection<AbstractWallSegment> collection)
	{
		Collection<AbstractWallSegment> wallSegments = new Vector<AbstractWallSegment>();
		for ( AbstractWallSegment wallSegment : collection )
		{
			wallSegments.add(wallSegment);
		}
		return wallSegments;
	}
}
