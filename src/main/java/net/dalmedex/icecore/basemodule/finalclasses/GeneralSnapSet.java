package net.dalmedex.icecore.basemodule.finalclasses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.constants.TypeNameConstants;
import net.lanmerex.icelib.electrical.OutletIntent;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.ArchitecturalSnapManager;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicOutletIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersectionCollection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IntersectionUtilities;
import net.dalmedex.icecore.basemodule.constants.BaseTypeNameConstants;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.CoreWallSet;
import net.dalmedex.industry.walls.WallSnapSet;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;

import org.apache.log4j.Logger;

/**
 * The snap set of a group of connected ILines (panel runs, walls, worksurface lines...). The
 * ILines are its direct children, beside the containers that hold what the lines share: the
 * intersections (GeneralIntersectionContainer), the shared worksurfaces, the supports and the
 * cable solvers. Before its children solve, the snap set makes the missing containers and, when
 * it was modified, works out again where its lines meet. A set without ILines gets no containers.
 */
public final class GeneralSnapSet extends SnapSetEntity implements WallSnapSet
{
	private static Logger logger = Logger.getLogger(GeneralSnapSet.class);

	/** How far apart (in inches) two points may be and still count as the same. */
	private static final float MERGE_TOLERANCE = 0.01f;

	private IntersectionFactory intersectionFactory = null;
	private ILineIntersectionCollection iLineIntersections = null;
	private ArchitecturalSnapManager archSnapManager = null;
	private boolean needsAutoFixSolve = false;
	private boolean autoFixSolve = false;
	/** Segment neighbours and shortest paths between segments, kept until the set changes. */
	private Map<Segment, Collection<Segment>> connectingCache = new HashMap<Segment, Collection<Segment>>();
	private Map<String, Collection<Segment>> pathBetweenSegmentsCache = new HashMap<String, Collection<Segment>>();

	public GeneralSnapSet(String id, TypeObject type)
	{
		super(id, type);
	}

	public GeneralSnapSet(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	@Override
	public Object clone()
	{
		GeneralSnapSet clone = new GeneralSnapSet("Clone - " + getId(), getCurrentType(), getCurrentOption());
		return buildClone(clone);
	}

	//===========================================================================
	// Solve
	//===========================================================================

	@Override
	public void solve()
	{
		if (isModified())
		{
			connectingCache.clear();
			pathBetweenSegmentsCache.clear();
			Collection<ILineInterface> lines = getAllILines();
			if (!lines.isEmpty())
			{
				validateGeneralIntersectionContainer();
				validateSharedContainers();
			}
			if (!getWallSets().isEmpty())
			{
				validateIntersectionFactory();
			}
			iLineIntersections = IntersectionUtilities.calculateILineIntersections(lines);
			GeneralIntersectionContainer container = getGeneralIntersectionContainer();
			if (container != null)
			{
				container.calculateIntersections(iLineIntersections);
			}
		}
		if (needsAutoFixSolve)
		{
			autoFixSolve();
		}
		super.solve();
		solveArchSnapManager();
	}

	/**
	 * Marks the set for an auto fix pass before its next solve.
	 */
	@Override
	public void setNeedsAutoFixSolve()
	{
		needsAutoFixSolve = true;
	}

	/**
	 * True while the set runs its auto fix pass, in which the children reset the values they
	 * keep for an auto fix move and do not solve their own children.
	 */
	public boolean isAutoFixSolve()
	{
		return autoFixSolve;
	}

	private void autoFixSolve()
	{
		needsAutoFixSolve = false;
		Solution solution = getSolution();
		if (solution == null || !solution.isAutoFixSegmentLength())
		{
			return;
		}
		autoFixSolve = true;
		try
		{
			resetValuesForAutoFixMove();
		}
		finally
		{
			autoFixSolve = false;
		}
	}

	private void solveArchSnapManager()
	{
		if (getBreadthFirstEnumerationIterator(ArchWallSet.class).hasNext())
		{
			if (archSnapManager == null)
			{
				archSnapManager = new ArchitecturalSnapManager(this);
			}
			archSnapManager.solve();
		}
		else
		{
			archSnapManager = null;
		}
	}

	/**
	 * The manager of the snap boundary of the architectural walls in this set; null when the set
	 * holds none.
	 */
	public ArchitecturalSnapManager getArchSnapManager()
	{
		return archSnapManager;
	}

	//===========================================================================
	// Containers
	//===========================================================================

	public GeneralIntersectionContainer getGeneralIntersectionContainer()
	{
		return (GeneralIntersectionContainer) getChildByClass(GeneralIntersectionContainer.class);
	}

	/**
	 * Makes the intersection container when the set has none.
	 */
	public void validateGeneralIntersectionContainer()
	{
		if (getGeneralIntersectionContainer() == null)
		{
			TypeObject type = Solution.typeObjectByName(BaseTypeNameConstants.GENERAL_INTERSECTIONCONTAINER_TYPE);
			if (type != null)
			{
				addToTree(new GeneralIntersectionContainer("GeneralIntersectionContainer", type, null));
			}
			else
			{
				logger.debug("No type " + BaseTypeNameConstants.GENERAL_INTERSECTIONCONTAINER_TYPE + "; no intersection container for " + getId());
			}
		}
	}

	/**
	 * Makes the wall intersection factory when the set holds walls and has none.
	 */
	private void validateIntersectionFactory()
	{
		if (findIntersectionFactory() == null)
		{
			TypeObject type = Solution.typeObjectByName(TypeNameConstants.DWL_INTERSECTIONFACTORY_TYPE);
			if (type != null)
			{
				addToTree(new IntersectionFactory("IntersectionFactory", type));
			}
			else
			{
				logger.debug("No type " + TypeNameConstants.DWL_INTERSECTIONFACTORY_TYPE + "; no wall intersection factory for " + getId());
			}
		}
	}

	private void validateSharedContainers()
	{
		if (getGeneralWorksurfaceContainer() == null)
		{
			createSharedWorksurfaceContainer();
		}
		if (getGeneralSupportContainer() == null)
		{
			TypeObject type = Solution.typeObjectByName(TypeNameConstants.GENERAL_SUPPORT_CONTAINER_TYPE);
			if (type != null)
			{
				addToTree(new GeneralSupportContainer("GeneralSupportContainer", type, null));
			}
		}
	}

	public GeneralSharedWorksurfaceContainer getGeneralWorksurfaceContainer()
	{
		return (GeneralSharedWorksurfaceContainer) getChildByClass(GeneralSharedWorksurfaceContainer.class);
	}

	/**
	 * Makes and adds a new shared worksurface container; null when its type is not defined.
	 */
	public GeneralSharedWorksurfaceContainer createSharedWorksurfaceContainer()
	{
		TypeObject type = Solution.typeObjectByName(TypeNameConstants.GENERAL_SHARED_WORKSURFACE_CONTAINER_TYPE);
		if (type == null)
		{
			logger.debug("No type " + TypeNameConstants.GENERAL_SHARED_WORKSURFACE_CONTAINER_TYPE + "; no shared worksurface container for " + getId());
			return null;
		}
		GeneralSharedWorksurfaceContainer container = new GeneralSharedWorksurfaceContainer("GeneralSharedWorksurfaceContainer", type, null);
		addToTree(container);
		return container;
	}

	public GeneralSupportContainer getGeneralSupportContainer()
	{
		return (GeneralSupportContainer) getChildByClass(GeneralSupportContainer.class);
	}

	/**
	 * Makes the cable solver container when the set has none, so the cable solvers the power
	 * intents need are built on the next solve.
	 */
	public void buildRequiredElectricalStructure()
	{
		if (getChildByClass(GeneralCableSolverContainer.class) == null)
		{
			TypeObject type = Solution.typeObjectByName(BaseTypeNameConstants.GENERAL_CABLE_SOLVER_CONTAINER_TYPE);
			if (type != null)
			{
				addToTree(new GeneralCableSolverContainer("GeneralCableSolverContainer", type, null));
				setModified(true);
			}
		}
	}

	/**
	 * The cable solver for the power type; null when the set has no cable solver container or
	 * the container has no such solver.
	 */
	public BasicElectricalCableSolver getCableSolver(String powerType)
	{
		GeneralCableSolverContainer container = (GeneralCableSolverContainer) getChildByClass(GeneralCableSolverContainer.class);
		return container == null ? null : container.getCableSolver(powerType);
	}

	public BasicElectricalEuroUnionCableSolver getEuroUnionCableSolver()
	{
		return (BasicElectricalEuroUnionCableSolver) getChildByClass(BasicElectricalEuroUnionCableSolver.class);
	}

	//===========================================================================
	// Intersections
	//===========================================================================

	/**
	 * The wall intersection factory of the set: a direct child, or one held by the intersection
	 * container. A set with walls and none yet (a wall on its own, as a clone is) gets one here,
	 * as the walls read their intersections from it. Null when there is none.
	 */
	public IntersectionFactory getIntersectionFactory()
	{
		if (!getWallSets().isEmpty())
		{
			validateIntersectionFactory();
		}
		return findIntersectionFactory();
	}

	/**
	 * The wall intersection factory that the set holds, or null.
	 */
	private IntersectionFactory findIntersectionFactory()
	{
		if (intersectionFactory != null && intersectionFactory.getParentEntity() != null)
		{
			return intersectionFactory;
		}
		intersectionFactory = null;
		for (Iterator<?> it = getChildren(); it.hasNext();)
		{
			Object child = it.next();
			if (child instanceof IntersectionFactory)
			{
				intersectionFactory = (IntersectionFactory) child;
				return intersectionFactory;
			}
		}
		for (IntersectionFactoryInterface factory : getGeneralIntersectionFactoryInterfaces())
		{
			if (factory instanceof IntersectionFactory)
			{
				intersectionFactory = (IntersectionFactory) factory;
				return intersectionFactory;
			}
		}
		return null;
	}

	/**
	 * Forgets the wall intersection factory; called when the factory leaves the tree.
	 */
	public void deleteIntersectionFactory()
	{
		intersectionFactory = null;
	}

	/**
	 * The intersection factories held by the intersection container; empty without one.
	 */
	public Collection<IntersectionFactoryInterface> getGeneralIntersectionFactoryInterfaces()
	{
		GeneralIntersectionContainer container = getGeneralIntersectionContainer();
		if (container == null)
		{
			return new Vector<IntersectionFactoryInterface>();
		}
		return container.getChildFactories();
	}

	/**
	 * The intersections of the wall set, from the wall intersection factory; empty without one.
	 */
	@Override
	public Vector<AbstractIntersection> getIntersectionsForWall(AbstractWallSet wallSet)
	{
		IntersectionFactory factory = getIntersectionFactory();
		if (factory == null)
		{
			return new Vector<AbstractIntersection>();
		}
		return factory.getIntersectionsForWall(wallSet);
	}

	/**
	 * The intersection of the wall set nearest the point, within the distance; null without a
	 * wall intersection factory or when none is near.
	 */
	@Override
	public AbstractIntersection getSelectedIntersection(TypeableEntity wallSet, Point3f from, float zoomFactor)
	{
		IntersectionFactory factory = getIntersectionFactory();
		return factory == null ? null : factory.getSelectedIntersection(wallSet, from, zoomFactor);
	}

	/**
	 * Where the set's lines meet, as worked out at the last solve (or now, when it never was).
	 */
	public ILineIntersectionCollection getILineIntersectionCollection()
	{
		if (iLineIntersections == null)
		{
			iLineIntersections = IntersectionUtilities.calculateILineIntersections(getAllILines());
		}
		return iLineIntersections;
	}

	//===========================================================================
	// Lines and walls
	//===========================================================================

	/**
	 * The ILines that are direct children of the set.
	 */
	public Collection<ILineInterface> getILines()
	{
		Collection<ILineInterface> lines = new Vector<ILineInterface>();
		for (Iterator<?> it = getChildren(); it.hasNext();)
		{
			Object child = it.next();
			if (child instanceof ILineInterface)
			{
				lines.add((ILineInterface) child);
			}
		}
		return lines;
	}

	/**
	 * Every ILine in the set, at any depth.
	 */
	public Collection<ILineInterface> getAllILines()
	{
		return new Vector<ILineInterface>(getChildrenByClass(ILineInterface.class, true, true));
	}

	public Vector<AbstractWallSet> getWallSets()
	{
		Vector<AbstractWallSet> wallSets = new Vector<AbstractWallSet>();
		for (Iterator<?> it = getChildren(); it.hasNext();)
		{
			Object child = it.next();
			if (child instanceof AbstractWallSet)
			{
				wallSets.add((AbstractWallSet) child);
			}
		}
		return wallSets;
	}

	/**
	 * The first wall set of the set, or null.
	 */
	public AbstractWallSet getWallSet()
	{
		Vector<AbstractWallSet> wallSets = getWallSets();
		return wallSets.isEmpty() ? null : wallSets.firstElement();
	}

	/**
	 * Every sub wall (sub ILine) in the set.
	 */
	public Collection<SubILineInterface> getSubWalls()
	{
		return getChildrenByClass(SubILineInterface.class, true, true);
	}

	/**
	 * Counts of the set: [0] the wall segments of its wall sets, [1] its sub walls, [2] its wall
	 * sets.
	 */
	public int[] getWallSegmentCount()
	{
		int[] result = { 0, 0, 0 };
		for (AbstractWallSet wallSet : getWallSets())
		{
			if (wallSet instanceof CoreWallSet)
			{
				result[0] += ((CoreWallSet) wallSet).getSegmentCount();
			}
			result[2]++;
		}
		result[1] = getSubWalls().size();
		return result;
	}

	/**
	 * Every architectural or fixed wall in the set.
	 */
	public Collection<FixedArchWallInterface> getAllArchWallORFixedWalls()
	{
		return getChildrenByClass(FixedArchWallInterface.class, true, true);
	}

	/**
	 * True when the set holds at least one line or entity and every one of them (the shared
	 * containers aside) can only be moved up and down.
	 */
	public boolean hasOnlyZMoveablesFirstLevel()
	{
		boolean atLeastOne = false;
		for (Iterator<?> it = getChildren(); it.hasNext();)
		{
			Object child = it.next();
			if (isSharedContainer(child))
			{
				continue;
			}
			if (!(child instanceof Moveable3D))
			{
				return false;
			}
			atLeastOne = true;
		}
		return atLeastOne;
	}

	private static boolean isSharedContainer(Object child)
	{
		return child instanceof GeneralIntersectionContainer || child instanceof GeneralSharedWorksurfaceContainer
				|| child instanceof GeneralSupportContainer || child instanceof GeneralCableSolverContainer
				|| child instanceof GeneralSharedOverheadContainer || child instanceof BasicElectricalEuroUnionCableSolver;
	}

	public Point3f getBoundsCenter()
	{
		return new Point3f((float) realBounds.getCenterX(), (float) realBounds.getCenterY(), 0);
	}

	/**
	 * Lays the set along the line from start to end: its first ILine is moved there. A set
	 * without ILines is left as it is.
	 */
	public void doInstaWall(Point3f start, Point3f end)
	{
		Collection<ILineInterface> lines = getILines();
		if (lines.isEmpty())
		{
			return;
		}
		ILineInterface line = lines.iterator().next();
		line.setStartPoint(new Point3f(start));
		line.setEndPoint(new Point3f(end));
		setModified(true);
	}

	/**
	 * The lines of the set (its ILines and walls, direct children): Instawall takes a set with
	 * exactly one.
	 */
	@Override
	public int getILinePaintableCount()
	{
		return getChildrenByClass(ILinePaintable.class, false, true).size();
	}

	/**
	 * Lays the set along the plan line (Instawall): its wall goes from the line's start to its end,
	 * as the centre line Instawall lays one; a set without walls lays its first ILine there.
	 */
	@Override
	public void doInstaWall(SimplePlanLine planLine)
	{
		AbstractWallSet wallSet = getWallSet();
		if (wallSet == null)
		{
			doInstaWall(planLine.getStartPoint3f(), planLine.getEndPoint3f());
			return;
		}
		wallSet.setStartPoint(planLine.getStartPoint3f());
		wallSet.setEndPoint(planLine.getEndPoint3f());
		wallSet.setModified(true);
		wallSet.setChildrenModified(true);
		setModified(true);
	}

	//===========================================================================
	// Electrical
	//===========================================================================

	/**
	 * The neighbours of each segment in the set; shared by the cable solvers of the set until it
	 * changes.
	 */
	@Override
	public Map<Segment, Collection<Segment>> getConnectingCache()
	{
		return connectingCache;
	}

	/**
	 * The shortest paths found between segments of the set, until it changes.
	 */
	@Override
	public Map<String, Collection<Segment>> getPathBetweenSegmentsCache()
	{
		return pathBetweenSegmentsCache;
	}

	/**
	 * The power intents of the set's intersection factories.
	 */
	public Collection<Powerable> getPowerIntents()
	{
		Collection<Powerable> result = new Vector<Powerable>();
		for (IntersectionFactoryInterface factory : getGeneralIntersectionFactoryInterfaces())
		{
			Collection<Powerable> intents = factory.getPowerIntents();
			if (intents != null)
			{
				result.addAll(intents);
			}
		}
		return result;
	}

	public Collection<OutletIntent> getOutletIntents()
	{
		return new Vector<OutletIntent>(getChildrenByClass(OutletIntent.class, true, true));
	}

	public Collection<BasicOutletIntent> getBasicOutletIntents()
	{
		return new Vector<BasicOutletIntent>(getChildrenByClass(BasicOutletIntent.class, true, true));
	}

	/**
	 * The wire intents that belong to this set alone (those held below it).
	 */
	public Collection<BasicWireIntent> getExclusiveWireIntents()
	{
		return new Vector<BasicWireIntent>(getChildrenByClass(BasicWireIntent.class, true, true));
	}

	//===========================================================================
	// Merging ILines
	//===========================================================================

	/**
	 * Where the two lines would start and end when merged into one: set when they lie on one
	 * line (within 0.01) and overlap, or, with touching set, when they also just meet end to end.
	 * The merged line runs the way the first one does. Null when they do not merge.
	 */
	public static Pair<Point3f, Point3f> getMergePoints(ILineInterface first, ILineInterface second, boolean touching)
	{
		Point3f a0 = first.getStartPoint3f();
		Point3f a1 = first.getEndPoint3f();
		Point3f b0 = second.getStartPoint3f();
		Point3f b1 = second.getEndPoint3f();
		Vector3f direction = new Vector3f();
		direction.sub(a1, a0);
		float length = direction.length();
		if (length < MERGE_TOLERANCE)
		{
			return null;
		}
		direction.scale(1f / length);
		if (distanceToLine(a0, direction, b0) > MERGE_TOLERANCE || distanceToLine(a0, direction, b1) > MERGE_TOLERANCE)
		{
			return null;
		}
		float sb0 = along(a0, direction, b0);
		float sb1 = along(a0, direction, b1);
		float bMin = Math.min(sb0, sb1);
		float bMax = Math.max(sb0, sb1);
		float overlap = Math.min(length, bMax) - Math.max(0f, bMin);
		if (overlap < -MERGE_TOLERANCE || (!touching && overlap <= MERGE_TOLERANCE))
		{
			return null;
		}
		float start = Math.min(0f, bMin);
		float end = Math.max(length, bMax);
		return new Pair<Point3f, Point3f>(pointAlong(a0, direction, start), pointAlong(a0, direction, end));
	}

	private static float along(Point3f origin, Vector3f direction, Point3f point)
	{
		return (point.x - origin.x) * direction.x + (point.y - origin.y) * direction.y + (point.z - origin.z) * direction.z;
	}

	private static float distanceToLine(Point3f origin, Vector3f direction, Point3f point)
	{
		Point3f foot = pointAlong(origin, direction, along(origin, direction, point));
		return foot.distance(point);
	}

	private static Point3f pointAlong(Point3f origin, Vector3f direction, float distance)
	{
		return new Point3f(origin.x + direction.x * distance, origin.y + direction.y * distance, origin.z + direction.z * distance);
	}

	/**
	 * Merges the lines of the same kind that overlap (or, with touching set, meet end to end):
	 * the first of each pair is stretched over both and the second is added to the lines to
	 * delete, which are returned. Merging goes on until no pair is left.
	 */
	public static ArrayList mergeOverlappingILines(Vector<ILineInterface> lines, boolean touching, ArrayList linesToDelete)
	{
		Vector<ILineInterface> remaining = new Vector<ILineInterface>(lines);
		boolean merged = true;
		while (merged)
		{
			merged = false;
			for (int i = 0; i < remaining.size() && !merged; i++)
			{
				for (int j = i + 1; j < remaining.size() && !merged; j++)
				{
					if (mergeInto(remaining.get(i), remaining.get(j), touching, linesToDelete))
					{
						remaining.remove(j);
						merged = true;
					}
				}
			}
		}
		return linesToDelete;
	}

	/**
	 * Merges each line of the second collection into the first line of the first collection that
	 * it overlaps (or meets, with touching set); the merged lines of the second collection are
	 * added to the lines to delete, which are returned.
	 */
	public static ArrayList mergeOverlappingILines(Vector<ILineInterface> targets, Vector<ILineInterface> lines, boolean touching, ArrayList linesToDelete)
	{
		for (ILineInterface line : lines)
		{
			for (ILineInterface target : targets)
			{
				if (target != line && !linesToDelete.contains(target) && mergeInto(target, line, touching, linesToDelete))
				{
					break;
				}
			}
		}
		return linesToDelete;
	}

	private static boolean mergeInto(ILineInterface target, ILineInterface line, boolean touching, ArrayList linesToDelete)
	{
		if (linesToDelete.contains(line) || !target.isSameILineType(line))
		{
			return false;
		}
		Pair<Point3f, Point3f> points = getMergePoints(target, line, touching);
		if (points == null)
		{
			return false;
		}
		target.setStartPoint(points.first);
		target.setEndPoint(points.second);
		linesToDelete.add(line);
		return true;
	}

	/**
	 * Takes the merged-away lines out of the tree, so the solve that follows does not see them.
	 */
	public static void cutDeletedILineFromTree(ArrayList linesToDelete)
	{
		for (Object line : linesToDelete)
		{
			if (line instanceof EntityObject)
			{
				((EntityObject) line).cutFromTree();
			}
		}
	}

	/**
	 * Destroys the merged-away lines once the solve is done.
	 */
	public static void cleanupILines(ArrayList linesToDelete)
	{
		for (Object line : linesToDelete)
		{
			if (line instanceof EntityObject)
			{
				((EntityObject) line).destroy();
			}
		}
	}
}
