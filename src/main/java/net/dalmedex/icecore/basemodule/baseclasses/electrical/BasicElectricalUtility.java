/*
 * Static helpers for the electrical model. They query a Solution's selection for power intents and
 * vertically wireable parts, and search the graph formed by Segment.getConnectingSegments for
 * routes between segments. They also sum path lengths, collect the segments fed by power sources,
 * and decide whether a raceway and a beltway can be wired together. Paths from
 * findPathsToNextPowerModule begin at the start segment and end at the first segment reporting a
 * power module. calculateDistanceBetweePowerModules drops those two end segments and sums the ones
 * in between. The only state is the pair of caller-owned caches passed into
 * findShortestPathBetween.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicElectricalRun;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElectricalSegment;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayRepresentative;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.VerticalyWireable;

/**
 * The class holds no fields, and every method is static, so calls share nothing except the
 * collections the caller passes in.
 */
public abstract class BasicElectricalUtility 
{
	/**
	 * Keeps the selected entities that implement BasicPowerIntent, in the order the solution's
	 * iterator yields them; with no match the returned Vector is empty.
	 */
	public static Vector <BasicPowerIntent> getSelectedPowerIntents (Solution s_Solution)
	{
		Vector <BasicPowerIntent> v_Out = new Vector <BasicPowerIntent> ();
		
		Iterator itl_entity = s_Solution.getSelectedEntityIterator();
		
		Object o_entity = null;
		
		while (itl_entity.hasNext())
		{
			o_entity = itl_entity.next();
			
			if (o_entity instanceof BasicPowerIntent)
			{
				v_Out.add((BasicPowerIntent)o_entity);
			}
		}
		
		return v_Out;
	}
	
	/**
	 * Builds on getSelectedPowerIntents, so each power source intent returned is also a selected
	 * power intent, in the same relative order.
	 */
	public static Vector <BasicPowerSourceIntent> getSelectedPowerSourceIntents (Solution s_Solution)
	{
		Vector <BasicPowerSourceIntent> v_Out = new Vector <BasicPowerSourceIntent> ();
		
		Vector <BasicPowerIntent> v_powerIntent = getSelectedPowerIntents(s_Solution);
		
		Iterator itl_intent = v_powerIntent.iterator();
		
		while (itl_intent.hasNext())
		{
			BasicPowerIntent ap_intent = (BasicPowerIntent)itl_intent.next();
			
			if (ap_intent instanceof BasicPowerSourceIntent)
			{
				v_Out.add((BasicPowerSourceIntent)ap_intent);
			}
		}
		
		return v_Out;
	}

	/**
	 * Both lists come from separate fresh queries of the same selection, so removing one list's
	 * contents from the other leaves only the non-source intents.
	 */
	public static boolean isManualWiringActionAvailable (Solution s_Solution)
	{
		Vector <BasicPowerIntent> v_powerIntent = getSelectedPowerIntents(s_Solution);
		
		Vector <BasicPowerSourceIntent> v_powerSource = getSelectedPowerSourceIntents(s_Solution);
		
		v_powerIntent.removeAll(v_powerSource);
		
		// The action is offered when exactly one source is selected, whatever the number of other
		// intents, or when exactly two non-source intents are selected. For example, one source
		// and three outlets pass this test, but two sources and two outlets do not.
		if ((v_powerSource != null) && ((v_powerSource.size() == 1) || (v_powerIntent.size() == 2)))
		{
			Iterator itl_intent = v_powerIntent.iterator();
			
			while (itl_intent.hasNext())
			{
				BasicPowerIntent ap_intent = (BasicPowerIntent)itl_intent.next();
				
				// Any selected non-source intent whose isData returns true rules the action out,
				// even when the counts above match.
				if ((ap_intent != null) && (ap_intent.isData()))
				{
					return false;
				}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Depth-first search that returns the first route found, not the shortest. The result runs
	 * from toSegment back to fromSegment, and it is empty when toSegment cannot be reached.
	 */
	public static Collection <Segment> findAPathbetween(Segment fromSegment, Segment toSegment)
	{
		Collection<Segment> v_Out = new Vector<Segment> ();
		
		Collection<Segment> path = new Vector<Segment> ();
		
		findPath(fromSegment, toSegment, path, v_Out);
		
		return v_Out;
	}
	
	/**
	 * a_path is one shared visited set for the whole search: it is never copied, so each segment
	 * is entered at most once. That keeps the search finite on cyclic graphs, but it can miss
	 * routes through a segment that an earlier dead-end branch already visited.
	 */
	public static boolean findPath(Segment fromSegment, Segment toSegment, Collection <Segment> a_path, Collection <Segment> actualPath)
	{
		a_path.add(fromSegment);
		
		if (fromSegment == toSegment)
		{
			actualPath.add(toSegment);
			
			return true;
		}
		else
		{
			Collection <Segment> connectedSegments = fromSegment.getConnectingSegments();
			
			Iterator <Segment> segmentIterator = connectedSegments.iterator();
			
			while (segmentIterator.hasNext())
			{
				Segment connectedSegment = segmentIterator.next();
				
				// Skipping visited segments is what stops the recursion from looping back through
				// a connection that points to the segment it came from.
				if (!a_path.contains(connectedSegment))
				{
					if (findPath(connectedSegment, toSegment, a_path, actualPath))
					{
						// Segments are appended as the recursion unwinds, so the target is added
						// first and fromSegment last. For example, A-B-C yields [C, B, A].
						actualPath.add(fromSegment);
						
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Memoises findShortestPath in pathCache; neighbourCache is handed down so that each segment's
	 * connections are fetched at most once per cache map.
	 */
	public static Collection <Segment> findShortestPathBetween(Segment fromSegment, Segment toSegment, Map<Segment, Collection<Segment>> neighbourCache, 
			Map<String, Collection<Segment>> pathCache)
	{
		Collection<Segment> v_Out = null;
		
		// The key is order-sensitive, so the query A to B and the query B to A are cached
		// separately under different keys.
		String key = fromSegment.hashCode() + ":" + toSegment.hashCode();
		
		// containsKey is true even for a stored null, so a pair that earlier had no route returns
		// null from the cache without searching again.
		if (pathCache.containsKey(key))
		{
			return pathCache.get(key);
		}
		else
		{
			Collection <Segment> a_path = new HashSet<Segment> ();
			
			v_Out = findShortestPath(fromSegment, toSegment, a_path, neighbourCache);
			
			pathCache.put(key, v_Out);
			
			return v_Out;
		}
	}
	
	/**
	 * Tries every simple route to toSegment and keeps the one with the smallest
	 * calculatePathLength. Each branch gets its own copy of the visited set, so a segment blocked
	 * on one branch can still be used on a sibling branch. The result runs from toSegment to
	 * fromSegment, or is null when no route exists.
	 */
	private static Collection <Segment> findShortestPath(Segment fromSegment, Segment toSegment, Collection <Segment> a_path, Map<Segment, Collection<Segment>> neighbourCache)
	{
		Collection<Segment> v_Out = null;
		
		a_path.add(fromSegment);
		
		if (fromSegment == toSegment)
		{
			// The empty list is filled with this segment at the end of the method, so reaching the
			// target gives [target].
			v_Out = new Vector<Segment> ();
		}		
		else
		{
			float f_minLength = 0;
			
			// Once a segment's neighbours are cached, later lookups with the same map reuse them,
			// and connection changes made after that point are not seen.
			Collection <Segment> connectedSegments = neighbourCache.get(fromSegment);
			
			if (connectedSegments == null)
			{
				connectedSegments = fromSegment.getConnectingSegments();
				
				neighbourCache.put(fromSegment, connectedSegments);
			}
			
			Iterator <Segment> segmentIterator = connectedSegments.iterator();
			
			while (segmentIterator.hasNext())
			{
				Segment connectedSegment = segmentIterator.next();
				
				if (!a_path.contains(connectedSegment))
				{
					// The copied visited set lets this branch's recursion mark segments without
					// hiding them from the remaining siblings.
					Collection <Segment> actualPath = findShortestPath(connectedSegment, toSegment, copySegmentCollection(a_path), neighbourCache);
					
					if (actualPath != null)
					{
						if (v_Out == null)
						{
							v_Out = actualPath;
							
							f_minLength = calculatePathLength(v_Out);
						}
						else 
						{
							float tempActualLength = calculatePathLength(actualPath);
							
							// A strict less-than keeps the earlier route on a tie. For example,
							// with candidate lengths 10, 7 and 7, the first route of length 7
							// wins.
							if (tempActualLength < f_minLength)
							{
								v_Out = actualPath;
								
								f_minLength = calculatePathLength(v_Out);
							}
						}
					}
				}
			}
		}
		
		if (v_Out != null)
		{
			// The current segment is appended after its best sub-route, which builds the path back
			// toward the original fromSegment. Its own length therefore counts in the comparisons
			// made one level up.
			v_Out.add(fromSegment);
		}
		
		return v_Out;
	}

	/**
	 * Collects every route leading from fromSegment to the nearest segments that report a power
	 * module. The start segment itself is never tested, and each route ends at the first module
	 * segment reached.
	 */
	public static Collection<Collection<Segment>> findPathsToNextPowerModule(Segment fromSegment, boolean isLanmerex) throws Exception
	{
		Collection<Collection<Segment>> v_Out = new Vector<Collection<Segment>> ();
		
		Collection <Segment> a_path = new Vector <Segment> ();
		
		Collection <Segment> excludeSegment = new Vector <Segment> ();
		
		findPathToNextPowerModule(fromSegment, v_Out, a_path, excludeSegment, isLanmerex);
		
		return v_Out;
	}
	
	/**
	 * Same search as the Segment overload, but neighbours come from
	 * getConnectingElectricalSegments instead of getConnectingSegments.
	 */
	public static Collection<Collection<ElectricalSegment>> findPathsToNextPowerModule(ElectricalSegment fromSegment, boolean isLanmerex) throws Exception
	{
		Collection<Collection<ElectricalSegment>> v_Out = new Vector<Collection<ElectricalSegment>> ();
		
		Collection <ElectricalSegment> a_path = new Vector <ElectricalSegment> ();
		
		Collection <ElectricalSegment> excludeSegment = new Vector <ElectricalSegment> ();
		
		findPathToNextPowerModule(fromSegment, v_Out, a_path, excludeSegment, isLanmerex);
		
		return v_Out;
	}
	
	/**
	 * Resolves the segment's run through getElectricalRun and asks its cable. This returns false
	 * only when a cable exists and its hasPowerBlock reports false.
	 */
	private static boolean hasPowerModule(Segment st_segment, boolean isLanmerex) throws Exception 
	{
		BasicElectricalRun cableRace = getElectricalRun(st_segment, isLanmerex);
		if (cableRace != null)
		{
			BasicElectricalCable a_cable = cableRace.getElectricCable();
			
			// with no cable in the race, we can't determine that it doesn't have power module so we just assume it is
			if (a_cable != null)
			{
				return a_cable.hasPowerBlock();
			}
			else
			{
				return true;
			}
		}
		else
		{
			// with no race, we can't determine that it doesn't have power module so we just assume it is
			return true;
		}
	}
	
	/**
	 * Searches the segment's children of class BasicElectricalCable and tests membership with
	 * Collection.contains, which compares by equals.
	 */
	private static boolean doesSegmentContainCable(Segment st_segment, BasicElectricalCable powerBlockCable) 
	{
		Collection <BasicElectricalCable> cables = st_segment.getChildrenByClass(BasicElectricalCable.class, true, true);
		
		return cables.contains(powerBlockCable);
	}

	/**
	 * Same rule as the Segment overload, with the run taken from the ElectricalSegment overload of
	 * getElectricalRun.
	 */
	private static boolean hasPowerModule(ElectricalSegment st_segment, boolean isLanmerex) throws Exception 
	{
		BasicElectricalRun cableRace = getElectricalRun(st_segment, isLanmerex);
		if (cableRace != null)
		{
			BasicElectricalCable a_cable = cableRace.getElectricCable();
			
			// with no cable in the race, we can't determine that it doesn't have power module so we just assume it is
			if (a_cable != null)
			{
				return a_cable.hasPowerBlock();
			}
			else
			{
				return true;
			}
		}
		else
		{
			// with no race, we can't determine that it doesn't have power module so we just assume it is
			return true;
		}
	}

	/**
	 * Every recursion level gets its own copy of the path, so the routes stored in v_Out are
	 * independent lists. Each one begins with the original start segment and ends at a powered
	 * segment.
	 */
	private static void findPathToNextPowerModule(Segment fromSegment, Collection <Collection <Segment>> v_Out, Collection <Segment> a_path, Collection <Segment> excludeSegment, boolean isLanmerex 
			) throws Exception
	{
		a_path.add(fromSegment);
		
		Collection <Segment> connectedSegments = fromSegment.getConnectingSegments();
		
		Iterator <Segment> segmentIterator = connectedSegments.iterator();
		
		while (segmentIterator.hasNext())
		{
			Segment connectedSegment = segmentIterator.next();
			
			// Null neighbours are skipped. The exclusion list holds the parent's neighbours, so a
			// child never steps sideways into a segment that is also adjacent to its parent.
			if ((connectedSegment != null) && (!a_path.contains(connectedSegment)) && (!excludeSegment.contains(connectedSegment)))
			{
				if (!hasPowerModule(connectedSegment, isLanmerex))
				{
					// The current neighbour list is passed as the child's exclusion set, and the
					// search continues past segments that have no module.
					findPathToNextPowerModule(connectedSegment, v_Out, copySegmentCollection(a_path), connectedSegments, isLanmerex);
				}
				else
				{
					// The search stops at a powered segment: that segment closes the route, and
					// nothing beyond it is explored along this branch.
					Collection <Segment> actualPath = copySegmentCollection(a_path);
					
					actualPath.add(connectedSegment);
					
					v_Out.add(actualPath);
				}
			}
		}
	}
	
	private static void findPathToNextPowerModule(ElectricalSegment fromSegment, Collection <Collection <ElectricalSegment>> v_Out, Collection <ElectricalSegment> a_path, Collection <ElectricalSegment> excludeSegment, boolean isLanmerex 
			) throws Exception
	{
		a_path.add(fromSegment);
		
		// The path walked so far is handed to getConnectingElectricalSegments together with the
		// segment, and the result is then filtered again below.
		Collection <ElectricalSegment> connectedSegments = fromSegment.getConnectingElectricalSegments(a_path);
		
		Iterator <ElectricalSegment> segmentIterator = connectedSegments.iterator();
		
		while (segmentIterator.hasNext())
		{
			ElectricalSegment connectedSegment = segmentIterator.next();
			
			if ((connectedSegment != null) && (!a_path.contains(connectedSegment)) && (!excludeSegment.contains(connectedSegment)))
			{
				if (!hasPowerModule(connectedSegment, isLanmerex))
				{
					findPathToNextPowerModule(connectedSegment, v_Out, copySegmentCollectionUsingElectricalSegment(a_path), connectedSegments, isLanmerex);
				}
				else
				{
					Collection <ElectricalSegment> actualPath = copySegmentCollectionUsingElectricalSegment(a_path);
					
					actualPath.add(connectedSegment);
					
					v_Out.add(actualPath);
				}
			}
		}
	}
	
	// find the paths that lead to a segment containing the passed in cable
	public static Collection<Collection<Segment>> findPathToNextSegmentWithCable(Segment fromSegment, BasicElectricalCable powerBlockCable)
	{
		// Any exception thrown during the search is printed, and the method then returns whatever
		// routes were gathered before the failure.
		Collection<Collection<Segment>> v_Out = new Vector<Collection<Segment>> ();
		Collection <Segment> a_path = new Vector <Segment> ();
		Collection <Segment> excludeSegment = new Vector <Segment> ();
		try {
			findPathToNextSegmentWithCable(fromSegment, v_Out, a_path, excludeSegment, powerBlockCable);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicElectricalUtility.java,308)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return v_Out;
	}
	
	/**
	 * Works like findPathToNextPowerModule, with the same copying and exclusion rules, but a route
	 * ends at the first segment whose children include powerBlockCable.
	 */
	private static void findPathToNextSegmentWithCable(Segment fromSegment, Collection <Collection <Segment>> v_Out, Collection <Segment> a_path,
			Collection <Segment> excludeSegment, BasicElectricalCable powerBlockCable) throws Exception
	{
		a_path.add(fromSegment);
		
		Collection <Segment> connectedSegments = fromSegment.getConnectingSegments();
		
		Iterator <Segment> segmentIterator = connectedSegments.iterator();
		
		while (segmentIterator.hasNext())
		{
			Segment connectedSegment = segmentIterator.next();
			
			if ((connectedSegment != null) && (!a_path.contains(connectedSegment)) && (!excludeSegment.contains(connectedSegment)))
			{
				if (!doesSegmentContainCable(connectedSegment, powerBlockCable))
				{
					findPathToNextSegmentWithCable(connectedSegment, v_Out, copySegmentCollection(a_path), connectedSegments, powerBlockCable);
				}
				else
				{
					Collection <Segment> actualPath = copySegmentCollection(a_path);
					
					actualPath.add(connectedSegment);
					
					v_Out.add(actualPath);
				}
			}
		}
	}
	
	
	/**
	 * Sums Segment.getLength over the collection in iteration order; an empty collection gives 0.
	 */
	public static float calculatePathLength(Collection <Segment> pathSegment)
	{
		float f_Out = 0;
		
		Iterator <Segment> itl_segmet = pathSegment.iterator();
		
		while (itl_segmet.hasNext())
		{
			Segment st_segment = itl_segmet.next();
			
			f_Out = f_Out + st_segment.getLength();
		}
		return f_Out;
	}
	
	/**
	 * Same sum as calculatePathLength, using getLengthForElectrical for each segment instead of
	 * getLength.
	 */
	public static float calculatePathLengthUsingElectricalSegments(Collection <ElectricalSegment> pathSegment)
	{
		float f_Out = 0;
		
		Iterator <ElectricalSegment> itl_segmet = pathSegment.iterator();
		
		while (itl_segmet.hasNext())
		{
			ElectricalSegment st_segment = itl_segmet.next();
			
			f_Out = f_Out + st_segment.getLengthForElectrical();
		}
		return f_Out;
	}
	
	
	/**
	 * Only half the length of each end segment is counted. For example, lengths 4, 6 and 8 give 2
	 * + 6 + 4 = 12.
	 */
	public static float calculatePathLengthHalfOfFirstAndLast(Collection <Segment> pathSegment)
	{
		float f_Out = 0;
		
		Iterator <Segment> itl_segmet = pathSegment.iterator();
		int i = 0;
		while (itl_segmet.hasNext())
		{
			Segment st_segment = itl_segmet.next();
			
			
			// With a single segment both tests are true at i = 0, but that segment is still halved
			// only once. For example, a length of 10 gives 5.
			if ((i == 0) || (i == pathSegment.size() - 1))
			{
				f_Out = f_Out + (st_segment.getLength()/2);
			}
			else
			{
				f_Out = f_Out + st_segment.getLength();
			}
			i++;
		}
		return f_Out;
	}

	/**
	 * Intended for routes from findPathsToNextPowerModule. The two end segments are dropped first,
	 * so only the segments between them are measured.
	 */
	public static float calculateDistanceBetweePowerModules(Collection <Segment> pathSegment)
	{
		float f_Out = 0;
		
		pathSegment = getActualPathBetweenPowerModules(pathSegment);
		
		f_Out = calculatePathLength(pathSegment);
		
		return f_Out;
	}	
	
	public static float calculateDistanceBetweePowerModulesUsingElectricalSegments(Collection <ElectricalSegment> pathSegment)
	{
		float f_Out = 0;
		
		pathSegment = getActualPathBetweenPowerModulesUsingElectricalSegments(pathSegment);
		
		f_Out = calculatePathLengthUsingElectricalSegments(pathSegment);
		
		return f_Out;
	}

	/**
	 * Returns a new list without the first and last elements. For example, [A, B, C, D] gives [B,
	 * C], and a list of one or two elements gives an empty result.
	 */
	public static Collection <Segment> getActualPathBetweenPowerModules(Collection <Segment> pathSegment)
	{
		Collection<Segment> v_Out = new Vector<Segment> ();
		
		Iterator <Segment> itl_segment = pathSegment.iterator();
		
		// The collection must hold at least one element, because otherwise this next() throws
		// NoSuchElementException.
		itl_segment.next();
		
		while (itl_segment.hasNext())
		{
			Segment st_segment = itl_segment.next();
			
			// An element is kept only if another follows it, which is how the last element gets
			// excluded.
			if (itl_segment.hasNext())
			{
				v_Out.add(st_segment);
			}
		}
		
		return v_Out;
	}
	
	public static Collection <ElectricalSegment> getActualPathBetweenPowerModulesUsingElectricalSegments(Collection <ElectricalSegment> pathSegment)
	{
		Collection<ElectricalSegment> v_Out = new Vector<ElectricalSegment> ();
		
		Iterator <ElectricalSegment> itl_segment = pathSegment.iterator();
		
		itl_segment.next();
		
		while (itl_segment.hasNext())
		{
			ElectricalSegment st_segment = itl_segment.next();
			
			if (itl_segment.hasNext())
			{
				v_Out.add(st_segment);
			}
		}
		
		return v_Out;
	}
	
	
	/**
	 * Copies the elements in order into a new Vector, so adding to the copy leaves the source
	 * unchanged; the segments themselves are shared, not copied.
	 */
	private static Collection <Segment> copySegmentCollection(Collection <Segment> sourceCollection)
	{
		Collection <Segment> out = new Vector <Segment> ();
		
		Iterator <Segment> itl_segment = sourceCollection.iterator();
		
		while (itl_segment.hasNext())
		{
			Segment st_segment= itl_segment.next();
			
			out.add(st_segment);
		}
		
		return out;
	}
	
	private static Collection <ElectricalSegment> copySegmentCollectionUsingElectricalSegment(Collection <ElectricalSegment> sourceCollection)
	{
		Collection <ElectricalSegment> out = new Vector <ElectricalSegment> ();
		
		Iterator <ElectricalSegment> itl_segment = sourceCollection.iterator();
		
		while (itl_segment.hasNext())
		{
			ElectricalSegment st_segment= itl_segment.next();
			
			out.add(st_segment);
		}
		
		return out;
	}
	
	/**
	 * Gathers selected VerticalyWireable entities and selected BeltwayRepresentatives whose
	 * isValidBeltway is true. An entity that is both kinds is added twice.
	 */
	public static Vector getSelectedVerticallyWireableParts(Solution solution)
	{
		Vector v_Out = new Vector();
		
		Iterator itl_entities = solution.getSelectedEntityIterator();
		
		while (itl_entities.hasNext())
		{
			Object o_temp = itl_entities.next();
			
			if (o_temp instanceof VerticalyWireable)
			{
				v_Out.add((VerticalyWireable)o_temp);
			}
			
			if (o_temp instanceof BeltwayRepresentative)
			{
				BeltwayRepresentative br_beltwayRepresentative = (BeltwayRepresentative)o_temp;
				
				if (br_beltwayRepresentative.isValidBeltway())
				{
					v_Out.add((BeltwayRepresentative)o_temp);
				}
			}
		}
		
		return v_Out;
	}
	
	/**
	 * Requires exactly two wireable parts: at least one raceway and at least one beltway or valid
	 * beltway representative. A null solution gives false.
	 */
	public static boolean isBeltway_RacewayWireableActionAvailable(Solution s_solution)
	{
		if (s_solution != null)
		{
			Vector v_entity = getSelectedVerticallyWireableParts(s_solution);
			
			if (v_entity.size() == 2)
			{
				boolean bo_raceway = false;
				
				boolean bo_beltway = false;
				
				Iterator itl_entity = v_entity.iterator();
				
				while (itl_entity.hasNext())
				{
					Object o_temp = itl_entity.next();
					
					// The checks run in an else-if chain, so an entity implementing
					// RacewayInterface counts only as a raceway, even if it also implements a
					// beltway type.
					if (o_temp instanceof RacewayInterface)
					{
						bo_raceway = true;
					}
					else if (o_temp instanceof BeltwayInterface)
					{
						bo_beltway = true;
					}					
					else if (o_temp instanceof BeltwayRepresentative)
					{
						BeltwayRepresentative br_beltwayRepresentative = (BeltwayRepresentative)o_temp;
						
						if (br_beltwayRepresentative.isValidBeltway())
						{
							bo_beltway = true;
						}
					}
				}
				
				if (bo_raceway && bo_beltway)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the first RacewayInterface among the wireable selection, or null when there is none
	 * or the solution is null.
	 */
	public static RacewayInterface getSelectedVerticallyWireableRaceway(Solution s_Solution)
	{
		RacewayInterface a_raceway = null;
		
		if (s_Solution != null)
		{
			Vector v_selectedPart = getSelectedVerticallyWireableParts(s_Solution);
			
			Iterator itl_part = v_selectedPart.iterator();
			
			while (itl_part.hasNext())
			{
				Object o_temp = itl_part.next();
				
				if (o_temp instanceof RacewayInterface)
				{
					return (RacewayInterface)o_temp;
				}
			}
		}
		return a_raceway;
	}
	
	/**
	 * Returns the first BeltwayRepresentative among the wireable selection. Only representatives
	 * whose isValidBeltway is true reach that list, unless the entity also implements
	 * VerticalyWireable.
	 */
	public static BeltwayRepresentative getSelectedVerticallyWireableBeltway(Solution s_Solution)
	{
		BeltwayRepresentative a_beltwayRepresentative = null;
		
		if (s_Solution != null)
		{
			Vector v_selectedPart = getSelectedVerticallyWireableParts(s_Solution);
			
			Iterator itl_part = v_selectedPart.iterator();
			
			while (itl_part.hasNext())
			{
				Object o_temp = itl_part.next();
				
				if (o_temp instanceof BeltwayRepresentative)
				{
					return (BeltwayRepresentative)o_temp;
				}
			}
		}
		return a_beltwayRepresentative;
	}

	/**
	 * Returns null when the segment has no run; otherwise it returns the run's cable, which may
	 * also be null.
	 */
	public static BasicElectricalCable getElectricalCable(Segment st_segment, boolean isLanmerex) 
	{
		BasicElectricalCable ae_cable = null;
		
		BasicElectricalRun ap_run = getElectricalRun(st_segment, isLanmerex);
		
		if (ap_run != null)
		{
			ae_cable = ap_run.getElectricCable();
		}
		
		return ae_cable;
	}
	
	/**
	 * Same lookup as getElectricalCable, through the ElectricalSegment overload of
	 * getElectricalRun.
	 */
	public static BasicElectricalCable getElectricalCableUsingElectricalSegment(ElectricalSegment st_segment, boolean isLanmerex) 
	{
		BasicElectricalCable ae_cable = null;
		
		BasicElectricalRun ap_run = getElectricalRun(st_segment, isLanmerex);
		
		if (ap_run != null)
		{
			ae_cable = ap_run.getElectricCable();
		}
		
		return ae_cable;
	}
	
	/**
	 * Returns null when the chosen branch finds neither a raceway nor a beltway on the segment.
	 */
	private static BasicElectricalRun getElectricalRun(Segment st_segment, boolean isLanmerex) 
	{
		BasicElectricalRun ap_run = null;
		
		// With isLanmerex a raceway is preferred and the beltway is the fallback; without it only the
		// beltway is used. The cast needs whichever is returned to be a BasicElectricalRun.
		if (isLanmerex && (st_segment.getRaceWay() != null))
		{
			ap_run = (BasicElectricalRun)st_segment.getRaceWay();
		}
		else if (st_segment.getBeltway() != null)
		{
			ap_run = (BasicElectricalRun)st_segment.getBeltway();
		}
		
		return ap_run;
	}
	
	/**
	 * Uses the same raceway-then-beltway preference as the Segment overload.
	 */
	private static BasicElectricalRun getElectricalRun(ElectricalSegment st_segment, boolean isLanmerex) 
	{
		BasicElectricalRun ap_run = null;
		
		if (isLanmerex && (st_segment.getRaceWay() != null))
		{
			ap_run = (BasicElectricalRun)st_segment.getRaceWay();
		}
		else if (st_segment.getBeltway() != null)
		{
			ap_run = (BasicElectricalRun)st_segment.getBeltway();
		}
		
		return ap_run;
	}
	
	/**
	 * Maps each power source intent in the snap set to the segment of its real entity. Sources
	 * with no real entity or no segment are skipped, and duplicate segments are kept.
	 */
	public static Collection <Segment> getAllSegmentsWithPowerFeed(GeneralSnapSet gss_snapSet)
	{
		Collection <Segment> v_Out = new Vector <Segment> ();
		
		if (gss_snapSet != null)
		{
			Collection <BasicPowerSourceIntent> cl_sourceIntect = getPowerSourceIntents(gss_snapSet);
		
			if (cl_sourceIntect != null)
			{
				Iterator <BasicPowerSourceIntent> itl_source = cl_sourceIntect.iterator();
				
				while (itl_source.hasNext())
				{
					BasicPowerSourceIntent ap_source = itl_source.next();
					
					// Both null checks guard the chained getRealEntity().getSegment() call below.
					if ((ap_source != null) && (ap_source.getRealEntity() != null))
					{
						Segment st_segment = ap_source.getRealEntity().getSegment();
						
						if (st_segment != null)
						{
							v_Out.add(st_segment);
						}
					}
				}
			}
		}
		
		return v_Out;
	}

	
	/**
	 * Filters the snap set's Powerable intents down to BasicPowerSourceIntent instances; a null
	 * snap set or intent list gives an empty collection.
	 */
	public static Collection<BasicPowerSourceIntent> getPowerSourceIntents(GeneralSnapSet generalSnapSet)
	{
		Collection<BasicPowerSourceIntent> v_output = new Vector<BasicPowerSourceIntent> ();
		
		if (generalSnapSet != null)
		{
			Collection<Powerable> cl_power = generalSnapSet.getPowerIntents();
			
			if (cl_power != null)
			{
				Iterator<Powerable> iterator = cl_power.iterator();
				
				Powerable p_intent = null;
				
				while (iterator.hasNext())
				{
					p_intent = iterator.next();
					
					if (p_intent instanceof BasicPowerSourceIntent)
					{
						v_output.add((BasicPowerSourceIntent)p_intent);
					}
				}
			}
		}
		
		return v_output;
	}
	
	/**
	 * Gets the selected wireable entities in the specified solution and, optionally, their wireable children.
	 * 
	 * @return a list of wireable entities
	 */
	public static List<EntityObject> getWireableChildren(Solution solution, boolean includeChildren)
	{
		/* Declarations */
		List<EntityObject> wireables;
		Vector selectedEntities;
		Collection<EntityObject> entities;
		Object o;
		
		/* Initializations */
		selectedEntities = solution.getSelectedEntities();
		entities = new LinkedList<EntityObject>();
		wireables = new LinkedList<EntityObject>();
		
		// Getting the selected objects
		for (Selectable element : (Vector<Selectable>) selectedEntities)
		{
			// Only selected items that are EntityObjects go on to the wireable check; any other
			// selected item is ignored.
			o = element;
			if (o instanceof EntityObject)
			{
				entities.add((EntityObject)o);
			}
		}
		
		// Populating the wireable list
		populateWireables(entities, wireables, includeChildren);
		
		return wireables;
	}
	
	/**
	 * Adds the wireable entities of the given collection and, optionally, their wireable children to the given list.
	 */
	private static void populateWireables(Collection<EntityObject> entities, List<EntityObject> wireables,
			boolean includeChildren)
	{
		/* Declarations */
		Collection<VerticalyWireable> childRaceways;
		Collection<BeltwayRepresentative> childBeltways;
		
		/* Getting all beltways and raceways and their children */
		for (EntityObject entity : entities)
		{
			// Get entity - if wireable
			if (isWireable(entity))
			{
				wireables.add(entity);
			}
			
			// Get children - if asked
			if (includeChildren)
			{
				// for beltway's
				childBeltways = entity.getChildrenByClass(BeltwayRepresentative.class, true, true);
				// Child representatives and child VerticalyWireables are appended after the entity
				// itself, and the cast requires each child to be an EntityObject.
				for (BeltwayRepresentative br: childBeltways)
				{
					wireables.add((EntityObject) br);
				}
				// for raceways
				childRaceways = entity.getChildrenByClass(VerticalyWireable.class, true, true);
				for (VerticalyWireable rw: childRaceways)
				{
					wireables.add((EntityObject) rw);
				}
			}
		}
		
		return;
	}

	/**
	 * Checks if entity is {@link VerticalyWireable} or a valid {@link BeltwayRepresentative} or not.
	 * 
	 */
	private static boolean isWireable(EntityObject entity)
	{
		/* Declarations */
		boolean isWireable;
		
		/* Initializations */
		isWireable = false;
		
		// A VerticalyWireable entity counts without further checks; a representative counts only
		// when isValidBeltway is true.
		if (entity instanceof VerticalyWireable)
		{
			isWireable = true;
		}
		else if (entity instanceof BeltwayRepresentative)
		{
			BeltwayRepresentative bwr = (BeltwayRepresentative) entity;
			
			if (bwr.isValidBeltway())
			{
				isWireable = true;
			}
		}
		
		return isWireable;
	}
	
	/**
	 * Gets the electrical component whose type matches the type specified using the given list of
	 * {@link EntityObject}s.
	 * 
	 * @param list a list containing the entities to search
	 * @param type the type of electrical component to get
	 * @return the object of the specified type
	 */
	public static <E> E getElectricalComponent(List<EntityObject> list, Class<E> type)
	{
		/* Declarations */
		E component;
		
		/* Initializations */
		component = null;
		
		// Elements are checked in list order and the first match is returned; no match gives null.
		// A null element would fail at getClass.
		for (EntityObject obj : list)
		{
			// if object is an instance of the requested type
			if (type.isAssignableFrom(obj.getClass()))
			{
				component = (type.cast(obj));
				
				break;
			}
		}
		
		return component;
	}

	/**
	 * Checks to see if the specified list of wireables can be wired.
	 * 
	 * @param wireables a list containing the wireable entities to check
	 * @return true if the wireables can be wired; false, otherwise
	 */
	public static boolean canWire(List<EntityObject> wireables)
	{
		/* Declarations */
		boolean wireable;
		BeltwayInterface beltway;
		RacewayInterface raceway;
		BeltwayRepresentative br;
		
		/* Initializations */
		wireable = false;
		beltway = null;		
		// The raceway and the representative are looked up independently, so one entity can
		// satisfy both lookups if it implements both types.
		raceway = getElectricalComponent(wireables, RacewayInterface.class);
		br = getElectricalComponent(wireables, BeltwayRepresentative.class);
		// A representative's beltway takes priority, and a direct BeltwayInterface is used only
		// when no representative is in the list.
		if (br != null)
		{
			beltway = br.getBeltway();
		}
		else
		{
			beltway = getElectricalComponent(wireables, BeltwayInterface.class);
		}
	
		if(beltway != null && raceway != null)
		{
			// Wiring needs both sides to report at least one receptacle; a null receptacle
			// collection counts the same as an empty one.
			if(beltway.getAllReceptacles() != null && beltway.getAllReceptacles().size() > 0 && raceway.getAllReceptacles() != null && raceway.getAllReceptacles().size() > 0)
			{
				wireable = true;
			}		
		}
		
		return wireable;
	}

	
	/**
	 * Calculates the bend point between the two points, taking x and z from the first point and y from the second.
	 * Note that the points are not changed.
	 * 
	 * @param bend1 the first bend point.
	 * @param bend2 the second bend point.
	 * @return the calculated bend if neither bend is null; the first bend, otherwise.
	 */
	public static Point3f getBend(Point3f bend1, Point3f bend2) 
	{
		if (bend1 == null || bend2 == null)
		{
			return bend1;
		}

		// For example, bend1 (1, 2, 3) and bend2 (4, 5, 6) give (1, 5, 3).
		return new Point3f(bend1.x, bend2.y, bend1.z);
	}
	
	
	
	/**
	 * Returns a new Vector with the elements in reverse order and leaves the argument unchanged;
	 * null input gives an empty Vector.
	 */
	public static Vector reverse (Vector v_origional)
	{
		Vector v_out = new Vector();
		
		if (v_origional != null)
		{
			// The loop counts down from size - 1 to 0. For example, [a, b, c] is read as c, b, a.
			for(int i = v_origional.size()-1;i > -1;i--)
			{
				Object obj = v_origional.elementAt(i);
				
				v_out.add(obj);
			}
		}
		
		return v_out;
	}

}
