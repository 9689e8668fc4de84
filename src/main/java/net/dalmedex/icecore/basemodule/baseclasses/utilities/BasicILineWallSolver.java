/*
 * Splits one line into sub-walls, one for each span between consecutive breaking intersections,
 * and keeps the line's sub-wall count in step with those spans. validateSubILines first grows the
 * count through validateSubWalls, then calculateSubWalls binds each span to its closest-matching
 * sub-wall and registers intersection arms for it. Sub-walls left without a span go onto
 * usedSubWalls, and the next growth pops them from there before it clones or creates new ones.
 * Bucket and offset operations pass straight through to the BucketGroup built for the same line.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.vecmath.Point3f;

import lombok.SneakyThrows;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineSolver;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;

public class BasicILineWallSolver implements ILineSolver
{
	protected ILineInterface iLine;

	private BucketGroup bucketGroup;

	/**
	 * Pool of sub-walls retired by pushWallsToStack; popSubWallFromStack takes from here before
	 * using a clone or a new sub-wall.
	 */
	private Stack<SubILineInterface> usedSubWalls = new Stack<SubILineInterface>();

	public BasicILineWallSolver(ILineInterface newILine)
	{
		iLine = newILine;
		bucketGroup = new BucketGroup(iLine);
	}

	/**
	 * Orders sub-walls by the x of their base point, keyed as Float in a SortedCollection.
	 */
	public Iterator<SubILineInterface> getSortedSubILines()
	{
		final SortedCollection<Float, SubILineInterface> subILines = new SortedCollection<Float, SubILineInterface>();
		for (final SubILineInterface subILine : getSubILines())
		{
			subILines.add(subILine.getBasePoint3f().x, subILine);
		}
		final Iterator<SubILineInterface> sortedSubILiness = subILines.iterator();
		return sortedSubILiness;
	}

	public BucketGroup getBucketGroup()
	{
		return bucketGroup;
	}

	public void validateSubILines()
	{
		validateSubWalls();
	}

	@SneakyThrows
	protected void validateSubWalls()
	{
		final Vector<GeneralIntersectionInterface> breakingIntersects = getBreakingIntersections();
		// Example: four breaking intersections give three spans, so three sub-walls are needed.
		final int neededSubWalls = getNeededSubWallCount(breakingIntersects.size());
		if (IceBoxApp.VERBOSE_LINES) System.out.println("validateSubWalls... this: " + this.hashCode());
		if (IceBoxApp.VERBOSE_LINES) System.out.println("        neededSubWalls: " + neededSubWalls + "  subWallCount:" + iLine.getSubWallCount());
		// This loop only grows the count; surplus sub-walls are retired later in
		// calculateSubWalls. A clone of the first sub-wall, with its children destroyed, is made
		// each pass and serves as the template only when the pool is empty.
		while (neededSubWalls > iLine.getSubWallCount())
		{
			final SubILineInterface firstSubILine = iLine.getFirstSubWall();
			SubILineInterface copy = null;
			if (firstSubILine != null)
			{
				copy = (SubILineInterface) firstSubILine.clone();
				copy.destroyChildren();
			}
			final SubILineInterface subWall = popSubWallFromStack(copy);
			iLine.addToTree((EntityObject) subWall);
			subWall.setModified(true);
		}
		// At this point we have the appropriate number of subILines so now we want to position each one.
		if (IceBoxApp.VERBOSE_LINES) System.out.println("  validateSubWalls\t... subWalls: " + iLine.getSubWallCount());
		calculateSubWalls(breakingIntersects);
	}

	/**
	 * Pairs consecutive breaking intersections (i, i+1) and gives each pair the best-matching
	 * sub-wall that has not been taken yet. Example: three intersections make two pairs, so if
	 * three sub-walls exist, one stays in the candidate list and is pushed to the pool. With fewer
	 * than two intersections nothing is bound and nothing is pushed.
	 */
	private void calculateSubWalls(final Vector<GeneralIntersectionInterface> breakingIntersects)
	{
		Vector<SubILineInterface> subILines = getSubILines();
		// each subwall gets the next assembly index, in the order of the breaking intersections
		int assemblyIndex = 0;
		if (breakingIntersects.size() >= 2)
		{
			for (int i = 0; i < breakingIntersects.size() - 1; i++)
			{
				final GeneralIntersectionInterface startIntersection = breakingIntersects.elementAt(i);
				final GeneralIntersectionInterface endIntersection = breakingIntersects.elementAt(i + 1);
				final SubILineInterface subILine = getBestMatchSubILine(subILines, startIntersection, endIntersection);
				subILines.remove(subILine);
				// If the candidates run out, subILine is null and the pair is skipped without
				// advancing assemblyIndex.
				if (startIntersection != null && endIntersection != null && subILine != null)
				{
					subILine.setStartIntersection(startIntersection);
					handleSubILineIntersection(startIntersection, subILine, iLine.getRotationWorldSpace(), 0);
					subILine.setEndIntersection(endIntersection);
					// The end arm faces the line rotation turned by π, so it points back along the
					// line; location 0 marks the start and 2 marks the end.
					handleSubILineIntersection(endIntersection, subILine, MathUtilities.normalizeRotation(iLine.getRotationWorldSpace() + (float) Math.PI),
							2);
					subILine.setAssemblyIndex(assemblyIndex++);
					// This should set the segmentLengthKeyAttributeName to the default attribute
					subILine.setAttributeFromILine(iLine, subILine.getSegmentLengthKeyAttributeName());
					final Attribute desiredSegmentLengthAttribute = iLine.getDesiredSegmentLengthAttribute();
					if (desiredSegmentLengthAttribute != null)
					{
						// This should set the iLine's desired segment length attribute to the default attribute of the iLine.
						subILine.setAttributeFromILine(iLine, desiredSegmentLengthAttribute.getKey());
					}
					subILine.setModified(true);
				}
			}
			pushWallsToStack(subILines);
		}
	}

	/**
	 * Converts both intersection base points through the line's solution, compares their x values
	 * against each candidate's matchScore, and keeps the lowest score. The strict < keeps the
	 * earlier candidate on ties. An empty list gives null and a single candidate is returned
	 * without scoring.
	 */
	private SubILineInterface getBestMatchSubILine(Vector<SubILineInterface> candidates, GeneralIntersectionInterface startIntersection,
			GeneralIntersectionInterface endIntersection)
	{
		final int size = candidates.size();
		if (size == 0)
		{
			return null;
		}
		if (size == 1)
		{
			return candidates.get(0);
		}
		final Point3f[] bestStartEndPairSoFar = MathUtilities.convertSpacesOfTwoPoints(startIntersection.getBasePoint3f(), endIntersection.getBasePoint3f(), iLine.getSolution(), (EntityObject) iLine);
		final float init_startIntersectionX = bestStartEndPairSoFar[0].x;
		final float init_endIntersectionX = bestStartEndPairSoFar[1].x;
		SubILineInterface best = null;
		for (final SubILineInterface candidate : candidates)
		{
			if (best == null || candidate.matchScore(init_startIntersectionX, init_endIntersectionX) < best.matchScore(init_startIntersectionX, init_endIntersectionX))
			{
				best = candidate;
			}
		}
		return best;
	}

	/**
	 * Each leftover is reset, detached from its children and pooled before destroy() is called on
	 * it.
	 */
	private void pushWallsToStack(Vector<SubILineInterface> subILines)
	{
		for (final SubILineInterface extraWall : subILines)
		{
			extraWall.resetDifferenceToZero();
			extraWall.setModified(true);
			extraWall.cutChildrenFromTree();
			pushSubWallToStack(extraWall);
			extraWall.destroy();
		}
	}

	/**
	 * Registers the parent line as an arm at the given rotation, then looks that arm up, falling
	 * back to the no-panel arm. The segment type comes from the sub-wall's segment at the
	 * intersection's origin, converted into the solution's space.
	 */
	protected void handleSubILineIntersection(final GeneralIntersectionInterface intersection, SubILineInterface subILine, final float rotationWorldSpace,
			int locationOnSubwall)
	{
		if (intersection == null)
			return;
		intersection.addArm(subILine.getMyParentILine(), rotationWorldSpace);
		IntersectionArmInterface arm = intersection.findArm(rotationWorldSpace);
		if (arm == null) arm = intersection.findNoPanelArm(rotationWorldSpace);
		if (arm != null)
		{
			arm.setSubWall(subILine);
			arm.setSegmentType(intersection.getWallTypeAsString((Segment) subILine.getSegmentAt(MathUtilities.convertSpaces(new Point3f(), (EntityObject) intersection, iLine.getSolution())), iLine));
			arm.setLocationOnSubwall(locationOnSubwall);
		}
	}

	private void pushSubWallToStack(final SubILineInterface subWall)
	{
		usedSubWalls.push(subWall);
	}

	/**
	 * Priority: a pooled sub-wall, then the supplied clone, then a new sub-wall from the line.
	 */
	private SubILineInterface popSubWallFromStack(SubILineInterface cloneO)
	{
		SubILineInterface subWall = null;
		if (!usedSubWalls.empty())
		{
			subWall = usedSubWalls.pop();
		}
		else
		{
			if (cloneO == null)
			{
				subWall = iLine.createNewSubWall();
			}
			else
			{
				subWall = cloneO;
			}
		}
		return subWall;
	}

	/**
	 * Keeps the line's sorted order and includes an intersection if it lies within 0.01 of either
	 * line end or asks the wall to break.
	 */
	public Vector<GeneralIntersectionInterface> getBreakingIntersections()
	{
		final Vector<GeneralIntersectionInterface> intersections = iLine.getSortedIntersections();
		final Vector<GeneralIntersectionInterface> breakingIntersections = new Vector<GeneralIntersectionInterface>();
		for (int i = 0; i < intersections.size(); i++)
		{
			final GeneralIntersectionInterface intersection = intersections.elementAt(i);
			if (isEndIntersection(intersection.getBasePointWorldSpace()) || intersection.wallShouldBreak(iLine))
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

	/**
	 * Example: an XDimension of 3.5 returns 1; four breaking points return 3; zero or one breaking
	 * point still return 1.
	 */
	private int getNeededSubWallCount(int breakingPointCount)
	{
		// If the wall dims in x is really small then we only need one subwall
		if (iLine.getXDimension() < 4.0f)
		{
			return 1;
		}
		int result = breakingPointCount - 1;
		if (result < 1)
		{
			result = 1;
		}
		return result;
	}

	private void validateOneSubwall()
	{
	}

	public void solveSubILines()
	{
		final Iterator<SubILineInterface> sortedSubWalls = getSortedSubILines();
		while (sortedSubWalls.hasNext())
		{
			final SubILineInterface subILine = sortedSubWalls.next();
			subILine.solve();
		}
	}

	public boolean isActive()
	{
		// Active only when the attribute string equals "true" exactly; a missing attribute counts
		// as inactive.
		return "true".equals(iLine.getAttributeValueAsString("HasPanelSolver"));
	}

	public void destroySubILines()
	{
		for (final SubILineInterface sub : getSubILines())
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
		for (final SubILineInterface subILine : getSubILines())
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
		for (final SubILineInterface subILine : getSubILines())
		{
			subILine.cleanUpOverlappingSegments();
		}
	}

	private java.util.Vector<SubILineInterface> getSubILines()
	{
		return iLine.getSubWallILines();
	}

	public boolean willSolve(EntityObject segmentObject)
	{
		return getSubILines().contains(segmentObject);
	}

	public void handleHardcodingAndModularity()
	{
		for (final SubILineInterface subILine : getSubILines())
			subILine.handleHardcodingAndModularity();
	}

	public void shiftSegmentsToTheRight(float extra)
	{
		bucketGroup.shiftSegmentsToTheRight(extra);
	}

	/**
	 * This solver always reports the middle of the line.
	 */
	public ILineSide getILineSide()
	{
		return ILineSide.Middle;
	}

	public void mergeBucketGroups(final ILineSolver other, final boolean isMyAttrKeySetTrumped)
	{
		bucketGroup.merge(other.getBucketGroup(), isMyAttrKeySetTrumped);
	}

	public void cleanUpOverlappingBlanks()
	{
		bucketGroup.cleanupOverlappingBlanks();
	}
}
