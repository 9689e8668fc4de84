/*
 * Splits one side (A or B) of a line into worksurface sub-lines, one per span between consecutive
 * breaking intersections. validateBasedOnIntersections walks the spans in order and reuses
 * existing sub-lines by ascending base-point x. When it needs more, it takes them from the
 * usedSubILines pool, then from a clone of the side's template, then from a new sub-line.
 * Sub-lines with no span are pooled. Bucket and offset work passes through to the BucketGroup, and
 * isActive reads a side-specific attribute.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import lombok.SneakyThrows;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineSolver;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;

public class BasicILineWorksurfaceSolver implements ILineSolver
{
	private ILineInterface iLine;
	private ILineSide side;

	private BucketGroup bucketGroup;

	/**
	 * Pool of retired sub-lines; popSubILineFromStack reuses these first.
	 */
	private Stack<SubILineWorksurfaceInterface> usedSubILines = new Stack<SubILineWorksurfaceInterface>();

	public BasicILineWorksurfaceSolver(ILineInterface iLine, ILineSide side)
	{
		this.iLine = iLine;
		this.side = side;

		bucketGroup = new BucketGroup(iLine);
	}

	public Iterator<SubILineWorksurfaceInterface> getSortedSubILines()
	{
		final SortedCollection<Float, SubILineWorksurfaceInterface> subILines = new SortedCollection<Float, SubILineWorksurfaceInterface>();
		for (final SubILineWorksurfaceInterface subILine : getSubILines())
		{
			subILines.add(subILine.getBasePoint3f().x, subILine);
		}
		final Iterator<SubILineWorksurfaceInterface> sortedSubILiness = subILines.iterator();
		return sortedSubILiness;
	}

	public void validateSubILines()
	{
		validateBasedOnIntersections();
	}

	@SneakyThrows
	private void validateBasedOnIntersections()
	{
		// Snapshot of existing sub-lines in ascending x; the first span takes the first of them,
		// and so on.
		final Vector<SubILineWorksurfaceInterface> currentSubILines = getCurrentSubILines();
		final Vector<GeneralIntersectionInterface> breakingIntersects = getBreakingIntersections();

		// If there are not at least two breakingIntersections, there are no subILines to edit.
		if (breakingIntersects.size() < 2) { return; }

		final Iterator<GeneralIntersectionInterface> intersectionIter = breakingIntersects.iterator();
		// Each end becomes the next start, so intersections a, b, c give spans (a,b) and (b,c).
		GeneralIntersectionInterface startIntersection = intersectionIter.next();
		while (intersectionIter.hasNext())
		{
			final GeneralIntersectionInterface endIntersection = intersectionIter.next();
			SubILineWorksurfaceInterface subILine = null;
			if (currentSubILines.size() > 0)
			{
				subILine = currentSubILines.remove(0);
			}
			else
			{
				// Once the existing sub-lines run out, the side's own sub-line serves as the clone
				// template, with its children destroyed.
				SubILineWorksurfaceInterface whatTypeILine = iLine.getWksSubILine(side);
				SubILineWorksurfaceInterface copy = null;
				if (whatTypeILine != null)
				{
					copy = (SubILineWorksurfaceInterface) whatTypeILine.clone();
					copy.destroyChildren();
				}
				subILine = popSubILineFromStack(copy);
				if (subILine != null)
					iLine.addToTree((EntityObject) subILine);
				else System.err.println("Error: can't create new sub SubWorksurfaceILine : in BasicILineWorksurfaceSolver::validateBasedOnIntersections");
			}
			if (subILine != null)
			{
				subILine.setStartIntersection(startIntersection);
				subILine.setEndIntersection(endIntersection);
				subILine.setSide(side);
			}
			else
			{
				System.err.println("Problems validating WS subILines!");
			}
			startIntersection = endIntersection;
		}
		// Sub-lines still here outnumber the spans; they are detached, pooled and destroyed.
		for (final SubILineWorksurfaceInterface extraWall : currentSubILines)
		{
			extraWall.cutChildrenFromTree();
			pushSubILineToStack(extraWall);
			extraWall.destroy();
		}
	}

	/**
	 * Clones the first sub-line on this side with its children destroyed, or asks the line for a
	 * new one when the side has none.
	 */
	private SubILineWorksurfaceInterface cloneAnotherSubILineCreateNewIfCant() throws CloneNotSupportedException
	{
		final java.util.Iterator<SubILineWorksurfaceInterface> it = getSubILines().iterator();
		if (it.hasNext())
		{
			SubILineWorksurfaceInterface temp = it.next();
			temp = (SubILineWorksurfaceInterface) temp.clone();
			temp.destroyChildren();
			return temp;
		}
		return iLine.createNewSubWorksurfaceILine();
	}

	/**
	 * Treats maybe as an x along the line, converts (maybe, 0, 0) into solution space and returns
	 * the intersection whose base point lies within 0.001, or null.
	 */
	private GeneralIntersectionInterface findCorrespondingPanelIntersection(float maybe)
	{
		return findPanelIntersection(MathUtilities.convertSpaces(new Point3f(maybe, 0, 0), (EntityObject) iLine, iLine.getSolution()));
	}

	private GeneralIntersectionInterface findPanelIntersection(Point3f point)
	{
		for (final GeneralIntersectionInterface intersection : iLine.getSortedIntersections())
		{
			if (MathUtilities.isSamePoint(intersection.getBasePoint3f(), point, 0.001f)) { return intersection; }
		}
		return null;
	}

	/**
	 * Builds break positions as 0, then newBreaks, then the line length, and drops any value
	 * within 0.03 of one already present. Example: newBreaks [0.02, 5] with length 10 give [0, 5,
	 * 10]. Order is insertion order, not sorted.
	 */
	private Collection<Float> addStartAndEndOneWaysHACK(Collection<Float> newBreaks)
	{
		final Collection<Float> breaks = new Vector<Float>()
		{
			//prevent duplicates
			@Override
			public synchronized boolean add(Float e)
			{
				if (contains(e))
				{
					return false;
				}
				return super.add(e);
			}

			@Override
			public boolean contains(Object o)
			{
				// Linear scan with a 0.03 tolerance; add relies on this to reject near-duplicates.
				final Iterator<Float> it = this.iterator();
				while (it.hasNext())
				{
					if (MathUtilities.isSameFloat(it.next(), (Float) o, 0.03f)) { return true; }
				}
				return false;
			}
		};
		breaks.add(0f);
		final Iterator<Float> it = newBreaks.iterator();
		while (it.hasNext())
		{
			breaks.add(it.next());
		}
		breaks.add(iLine.getLength());
		return breaks;
	}

	private Vector<SubILineWorksurfaceInterface> getCurrentSubILines()
	{
		final Vector<SubILineWorksurfaceInterface> currentSubILines = new Vector<SubILineWorksurfaceInterface>();
		final Iterator<SubILineWorksurfaceInterface> currentSubILineIterator = getSortedSubILines();
		while (currentSubILineIterator.hasNext())
		{
			currentSubILines.add(currentSubILineIterator.next());
		}
		return currentSubILines;
	}

	/**
	 * Keys each intersection by the x of its origin in the line's space; the TreeMap sorts keys
	 * ascending and a later intersection at an equal x replaces the earlier one. Null input gives
	 * an empty map.
	 */
	private Map<Float, WorksurfaceIntersection> filterAndSortIntersections(final Collection<WorksurfaceIntersection> nahSoGUYS)
	{
		final TreeMap<Float, WorksurfaceIntersection> intersections = new TreeMap<Float, WorksurfaceIntersection>();
		if (nahSoGUYS != null)
		{
			final Iterator<WorksurfaceIntersection> soGUYSit = nahSoGUYS.iterator();
			while (soGUYSit.hasNext())
			{
				final WorksurfaceIntersection s = soGUYSit.next();
				intersections.put(MathUtilities.convertSpaces(new Point3f(), (EntityObject) s, (EntityObject) iLine).x, s);
			}
		}
		return intersections;
	}

	/**
	 * Null when the line has no snap set or that set has no worksurface container.
	 */
	private Collection<WorksurfaceIntersection> getWorksurfaceIntersections()
	{
		final GeneralSharedWorksurfaceContainer sharedContaine = getGeneralSharedWorksurfaceContainer();
		if (sharedContaine != null) { return sharedContaine.getWorksurfaceIntersectionsForILine(iLine); }
		return null;
	}

	private GeneralSharedWorksurfaceContainer getGeneralSharedWorksurfaceContainer()
	{
		final GeneralSnapSet set = iLine.getGeneralSnapSet();
		if (set != null)
		{
			return set.getGeneralWorksurfaceContainer();
		}
		return null;
	}

	public BucketGroup getBucketGroup()
	{
		return bucketGroup;
	}

	public void solveSubILines()
	{
		final Iterator<SubILineWorksurfaceInterface> sortedSubILines = getSortedSubILines();
		while (sortedSubILines.hasNext())
		{
			final SubILineWorksurfaceInterface subILine = sortedSubILines.next();
			subILine.solve();
		}
	}

	public boolean isActive()
	{
		// Each side reads its own attribute; any other side, such as Middle, is never active.
		if (side == ILineSide.A) { return "true".equals(iLine.getAttributeValueAsString("HasWorksurfaceSolverA")); }
		if (side == ILineSide.B) { return "true".equals(iLine.getAttributeValueAsString("HasWorksurfaceSolverB")); }
		return false;
	}

	public void destroySubILines()
	{
		for (final SubILineWorksurfaceInterface sub : getSubILines())
			sub.destroy();
	}

	public boolean isOffsetCleaned()
	{
		return bucketGroup.isOffsetCleaned();
	}

	public void setStartOffset(final float startOffset)
	{
		bucketGroup.setStartOffset(startOffset);
	}

	public void setEndOffset(final float endOffset)
	{
		bucketGroup.setEndOffset(endOffset);
	}

	public void addToBuckets()
	{
		for (final SubILineWorksurfaceInterface subILine : getSubILines())
		{
			subILine.addToBuckets();
		}
	}

	public void cleanBuckets()
	{
		bucketGroup.cleanBuckets();
		cleanUpOverlappingSegments();
	}

	private void cleanUpOverlappingSegments()
	{
		for (final SubILineWorksurfaceInterface subILine : getSubILines())
		{
			subILine.cleanUpOverlappingSegments();
		}
	}

	private java.util.Vector<SubILineWorksurfaceInterface> getSubILines()
	{
		return iLine.getWorksurfaceSubILines(side);
	}

	public boolean willSolve(EntityObject segmentObject)
	{
		return getSubILines().contains(segmentObject);
	}

	public Vector<GeneralIntersectionInterface> getBreakingIntersections()
	{
		final Vector<GeneralIntersectionInterface> intersections = iLine.getSortedIntersections();
		final Vector<GeneralIntersectionInterface> breakingIntersections = new Vector<GeneralIntersectionInterface>();
		for (int i = 0; i < intersections.size(); i++)
		{
			final GeneralIntersectionInterface intersection = intersections.elementAt(i);
			// Breaks at either line end, at a wall break unless this side overrides it for
			// worksurfaces, or where the intersection asks worksurfaces on this side to break.
			if (isEndIntersection(intersection.getBasePointWorldSpace())
					|| (intersection.wallShouldBreak(iLine) && !intersection.overrideWallShouldBreakForWorksurfaces(side, iLine))
					|| intersection.worksurfacesShouldBreak(side, iLine))
			{
				breakingIntersections.addElement(intersection);
			}
		}
		return breakingIntersections;
	}

	private boolean isEndIntersection(Point3f basePointWorldSpace)
	{
		if (MathUtilities.isSamePoint(iLine.getStartPoint3f(), basePointWorldSpace, 0.01f)
				|| MathUtilities.isSamePoint(iLine.getEndPoint3f(), basePointWorldSpace, 0.01f)) { return true; }
		return false;
	}

	public void stuffWithBlanks()
	{
		// A new sub-line is created only to produce a segment template; its length is set to 6.0
		// before the bucket group fills with it.
		final SegmentBase newBlank = makeABlankSegment();
		if (newBlank != null)
		{
			newBlank.setLengthFromSubILineSolve(6.0f);
			bucketGroup.stuffWithBlanks(newBlank);
		}
	}

	public void cleanUpOverlappingBlanks()
	{
		bucketGroup.cleanupOverlappingBlanks();
	}

	private SegmentBase makeABlankSegment()
	{
		final SubILineWorksurfaceInterface subILine = iLine.createNewSubWorksurfaceILine();
		if (subILine != null) { return subILine.getNewSegment(); }
		return null;
	}

	public void handleHardcodingAndModularity()
	{
		for (final SubILineWorksurfaceInterface subILine : getSubILines())
			subILine.handleHardcodingAndModularity();
	}

	public void shiftSegmentsToTheRight(float extra)
	{
		bucketGroup.shiftSegmentsToTheRight(extra);
	}

	public ILineSide getILineSide()
	{
		return side;
	}

	public void mergeBucketGroups(final ILineSolver other, final boolean isMyAttrKeySetTrumped)
	{
		bucketGroup.merge(other.getBucketGroup(), isMyAttrKeySetTrumped);
	}

	private void pushSubILineToStack(final SubILineWorksurfaceInterface subILine)
	{
		usedSubILines.push(subILine);
	}

	/**
	 * Priority: a pooled sub-line, then the supplied clone, then a new sub-line from the line.
	 */
	private SubILineWorksurfaceInterface popSubILineFromStack(SubILineWorksurfaceInterface cloneI)
	{
		SubILineWorksurfaceInterface subILine = null;
		if (!usedSubILines.empty())
		{
			subILine = usedSubILines.pop();
		}
		else if (cloneI == null)
		{
			subILine = iLine.createNewSubWorksurfaceILine();
		}
		else
		{
			subILine = cloneI;
		}
		return subILine;
	}

}
