/*
 * Lays out the segments of a sub-line on a grid of standard positions instead of at free
 * positions. setUpFinalSegments prepends 0 to the positions and builds a map from each position to
 * the segment occupying it. Fix-bucket segments whose desired length changed claim positions
 * first; the rest of the bucket then takes the first free position near its key. The positions are
 * then walked in order, and each run of positions owned by the same segment becomes one base point
 * and length passed to addSegment. Placed entries are removed from the manager's fix bucket, so
 * building the map mutates shared state. The static calculateOverheadSegments turns a set of cut
 * points into segment lengths and merges neighbours until each length is a standard size.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

/**
 * Subilinesolver that will keep segments at their standard positions.
 * 
 */
public class BasicOverheadSubILineSolver extends BasicSubIlineSolver
{

	public BasicOverheadSubILineSolver(SubILineBaseInterface subILine)
	{
		super(subILine);
	}

	/**
	 * 
	 * @param set
	 * @param fixStart
	 * @param fixEnd
	 * @param sizes
	 *            Sizes that must exist in the data set
	 * @return Vector containing the sizes for all the segments.
	 */
	public static Vector<Float> calculateOverheadSegments(Vector<Float> set, float fixStart, float fixEnd, float... sizes)
	{
		Vector<Float> finalSegments = new Vector<Float>();
		float startPoint = fixStart;
		float endPoint = fixEnd;
		// Both ends snap to the nearest cut point. Only values between them produce lengths, and
		// equal snapped ends yield an empty result. With set [0,4,8,12], start 1 and end 11 snap
		// to 0 and 12, giving [4,4,4].
		float tempEndPoint = findNearestValue(endPoint, set);
		float tempStartPoint = findNearestValue(startPoint, set);
		float base = 0;
		if(tempStartPoint != tempEndPoint)
		{
			if(tempStartPoint < tempEndPoint)
			{
				for(float value : set)
				{
					if(value > tempEndPoint)
					{
						break;
					}
					if(value > tempStartPoint)
					{
						finalSegments.add(value - base);
					}
					base = value;
				}
			}
			else
			{
				// Reversed direction (start beyond end): each length is inserted at the front, so
				// the result still runs in ascending position order.
				for(float value : set)
				{
					if(value > tempStartPoint)
					{
						break;
					}
					if(value > tempEndPoint)
					{
						finalSegments.insertElementAt(value - base, 0);
					}
					base = value;
				}
			}
		}

		// Merge pass. A length that is not a standard size is combined with its neighbours until
		// the running sum matches a size. With sizes {4,8} and [4,2,2], index 1 merges rightwards
		// with 2 to give [4,4].
		for(int idx = 0; idx < finalSegments.size(); idx++)
		{
			float number = finalSegments.get(idx);

			if(!isValidSize(sizes, number))
			{
				float sleft = 0, sright = 0;
				int right = -1, left = -1;
				for(int ix = idx; ix >= 0; ix--)
				{
					sleft += finalSegments.get(ix);
					if(isValidSize(sizes, sleft))
					{
						left = ix;
						break;
					}
				}
				for(int ix = idx; ix < finalSegments.size(); ix++)
				{
					sright += finalSegments.get(ix);
					if(isValidSize(sizes, sright))
					{
						right = ix;
						break;
					}
				}
				// Merging rightwards is preferred. Leftward merging happens only when no rightward
				// run reaches a standard size, and a length with neither stays as it is.
				if(right != -1)
				{
					int new_size = finalSegments.size() - (right - idx);
					while(finalSegments.size() != new_size)
					{
						finalSegments.remove(idx);
					}
					finalSegments.set(idx, sright);
					idx = 0;
				}
				else if(left != -1)
				{
					// Removes the run from left up to idx, then writes the combined sum into the
					// slot at left.
					int new_size = finalSegments.size() - (idx - left);
					while(finalSegments.size() != new_size)
					{
						finalSegments.remove(left);
					}
					finalSegments.set(left, sleft);
					idx = 0;
				}
			}
		}
		return finalSegments;
	}

	/**
	 * Uses exact float equality, so a length must match a standard size bit for bit.
	 */
	public final static boolean isValidSize(float[] standardSizes, float number)
	{
		for(float fnum : standardSizes)
		{
			if(fnum == number)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps each standard position to the segment that occupies it.
	 * 
	 * @param manager
	 * @param standardPositions
	 */
	private Map<Float, SegmentBase> calculateOverheadSegments(SubILineBucketManager manager, Vector<Float> standardPositions)
	{
		// Every standard position starts unowned (null), and only positions present as keys can be
		// claimed in addValid.
		Map<Float, SegmentBase> map = new HashMap<Float, SegmentBase>();
		for(Float key : standardPositions)
		{
			map.put(key, null);
		}

		// Segments with changed lengths are placed first, so they win positions over the other
		// fix-bucket segments.
		List<SegmentBase> list = findModifiedSegments(manager);
		for(SegmentBase segment : list)
		{
			float start = segment.getBasePoint3f().x;
			float segmentLen = segment.getDesiredSegmentLength();
			addValid(map, standardPositions, segment, start, segmentLen);
		}

		List<Float> all = new LinkedList<Float>();
		for(Float key : manager.getFixBucket().keySet())
		{
			SegmentBase segment = manager.getFixBucket().get(key);
			// The segment is snapped to the nearest standard position, then start steps forward
			// until a free position is found, the snapped end is reached, or no later position
			// exists (-1).
			float start = findNearestValue(key, standardPositions);
			float end = findNearestValue(start + segment.getXDimension(), standardPositions);
			while(true)
			{
				if(map.get(start) == null)
				{
					addValid(map, standardPositions, segment, start, end - start);
					// Only placed keys are recorded, so segments that found no free position stay
					// in the fix bucket.
					all.add(key);
					break;
				}
				start = findNextValue(standardPositions, start);
				if(start == end || start == -1)
				{
					break;
				}
			}
		}
		// remove the processed ones
		for(Float key : all)
		{
			// Removal happens after the keySet loop, because removing during that iteration would
			// throw ConcurrentModificationException.
			manager.getFixBucket().remove(key);
		}
		return map;
	}
	
	/**
	 * Returns the first position, in vector order, that is greater than value; on an ascending
	 * vector this is the next position. -1 means none.
	 */
	private final float findNextValue(Vector<Float> standardPositions, float value)
	{
		for(Float f : standardPositions)
		{
			if(f > value)
			{
				return f;
			}
		}
		return -1;
	}

	/**
	 * Snaps the start leftwards and the end rightwards onto the grid, then claims every unowned
	 * position in [start, end) for the segment. Positions already owned keep their owner.
	 */
	private final void addValid(Map<Float, SegmentBase> map, Vector<Float> standardPositions, SegmentBase segment, float start, float segmentLen)
	{
		float[] possibleSize = subILine.getSortedStandardSegmentSizeArray();
		float newBaseX = findLeftLength(standardPositions, possibleSize, start, segmentLen);
		// The length shrinks by however far the start moved, so the segment's right end stays
		// where it was.
		segmentLen -= newBaseX - start;
		start = newBaseX;

		float end = findRightLength(standardPositions, possibleSize, newBaseX, segmentLen);
		
		for(Float value : standardPositions)
		{
			if(value < start)
			{
				continue;
			}
			if(value >= end)
			{
				break;
			}
			if(map.containsKey(value))
			{
				if(map.get(value) == null)
				{
					map.put(value, segment);
				}
			}
		}
	}

	/**
	 * standard iterative algorithm
	 * @param standardPositions
	 * @param possibleSize
	 * @param start
	 * @param segmentLen
	 * @return
	 */
	private final float findRightLength(Vector<Float> standardPositions, float[] possibleSize, float start, float segmentLen)
	{
		// Tries standard sizes nearest to segmentLen, discarding each failed one, until a size
		// ends on a standard position. With sizes [2,4], positions [0,2,4], start 0 and length 3,
		// the nearest size is 4 (ties favour the later one), which ends at position 4.
		float newEndX = findNearestValue(start + segmentLen, standardPositions);
		if(newEndX != segmentLen)
		{
			// multiple possible combinations
			List<Float> temp = new LinkedList<Float>();
			for(float value : possibleSize)
			{
				temp.add(value);
			}
			while(temp.size() > 0)
			{
				if(temp.contains(segmentLen) && standardPositions.contains(start + segmentLen))
				{
					break;
				}
				temp.remove((Float) segmentLen);
				if(temp.isEmpty())
				{
					break;
				}
				float newLen = findNearestValue(segmentLen, temp);
				segmentLen = newLen;
			}
			newEndX = segmentLen + start;
		}
		return newEndX;
	}

	/**
	 * standard iterative algorithm
	 * @param standardPositions
	 * @param possibleSize
	 * @param start
	 * @param segmentLen
	 * @return
	 */
	private final float findLeftLength(Vector<Float> standardPositions, float[] possibleSize, float start, float segmentLen)
	{
		// If start is off-grid, the length is swapped for the nearest remaining standard size and
		// start shifts by the difference, keeping the right end fixed. With positions [0,2,4,6],
		// sizes [2,4], start 1 and length 5, the length becomes 4 and start becomes 2.
		float newBaseX = findNearestValue(start, standardPositions);
		if(newBaseX != start)
		{
			// multiple possible combinations
			List<Float> temp = new LinkedList<Float>();
			for(float value : possibleSize)
			{
				temp.add(value);
			}
			while(temp.size() > 0)
			{
				if(temp.contains(segmentLen) && standardPositions.contains(start))
				{
					break;
				}
				temp.remove((Float) segmentLen);
				if(temp.isEmpty())
				{
					break;
				}
				float newLen = findNearestValue(segmentLen, temp);
				start += segmentLen - newLen;
				segmentLen = newLen;
			}
			newBaseX = start;
		}
		return newBaseX;
	}

	/**
	 * Linear nearest-value search. Ties go to the later element because of the <= comparison, and
	 * a null or empty list returns 0; the nearest value to 3 in [2,4] is 4.
	 */
	public static final float findNearestValue(float value, List<Float> list)
	{
		if(list == null || list.size() == 0)
		{
			return 0;
		}
		float nearest = list.get(0);
		float difference = Math.abs(value - nearest);
		for(int x = 1; x < list.size(); x++)
		{
			if(Math.abs(value - list.get(x)) <= difference)
			{
				difference = Math.abs(value - list.get(x));
				nearest = list.get(x);
			}
		}
		return nearest;
	}


	/**
	 * Removes from the fix bucket the segments whose desired length differs
	 * from their current length and which are children of the line.
	 * 
	 * @param manager
	 * @return the removed segments.
	 */
	private final List<SegmentBase> findModifiedSegments(SubILineBucketManager manager)
	{
		List<SegmentBase> modified = new Vector<SegmentBase>();
		List<Float> locks = new LinkedList<Float>();
		// Keys are collected first and removed after the loop, which avoids modifying the bucket
		// while iterating it.
		for(Float key : manager.getFixBucket().keySet())
		{
			SegmentBase seg = manager.getFixBucket().get(key);
			if(!MathUtilities.isSameFloat(seg.getDesiredSegmentLength(), seg.getXDimension(), 0.001f) && ((EntityObject) subILine).getChildrenVector().contains(seg))
			{
				locks.add(key);
			}
		}
		for(float fkey : locks)
		{
			modified.add(manager.getFixBucket().remove(fkey));
		}
		return modified;
	}

	protected void setUpFinalSegments(SubILineBucketManager manager, Vector<Float> lineSegments, Vector<Float> possibleSegments)
	{
		// Without candidate positions, the superclass layout is used unchanged.
		if(possibleSegments == null)
		{
			super.setUpFinalSegments(manager, lineSegments,possibleSegments);
			return;
		}
		
		// Adds position 0 so the first run can start at the line origin; this modifies the
		// caller's vector.
		possibleSegments.insertElementAt(0f, 0);

		Map<Float, SegmentBase> segMap = calculateOverheadSegments(manager, possibleSegments);

		int index = 0;
		SegmentBase segment = null;
		float retVal = 0, assBase = 0;
		// A new owner flushes the previous run and starts a run up to the next position, while the
		// same owner extends its run. With positions [0,2,4,6] and 0→A, 2→A, 4→B, the result is A
		// at 0 with length 4 (index 0) and B at 4 with length 2 (index 1).
		for(float val : possibleSegments)
		{
			if(segMap.get(val) == null)
			{
				continue;
			}
			if(!segMap.get(val).equals(segment))
			{
				if(segment != null)
				{
					addSegment(segment, assBase, retVal, index++);
				}
				segment = segMap.get(val);
				assBase = val;
				float assValIndex = findNextValue(possibleSegments,assBase);
				
				retVal = assValIndex - assBase;
			}
			else
			{
				float assVal = val;
				float assEndIndex = findNextValue(possibleSegments, assVal);
				
				retVal = assEndIndex - assBase;
			}
		}
		// Flushes the last run, which the loop never reaches on its own.
		if(segment != null)
		{
			addSegment(segment, assBase, retVal, index++);
		}
	}
	
	/**
	 * Attaches the segment to the line, clears its rotation, places it on the x axis at baseX, and
	 * sets its assembly index and length, both as x dimension and as hard-coded length.
	 */
	private final void addSegment(SegmentBase segmentBase, float baseX, float length, int assIndex)
	{
		subILine.addToTree((EntityObject) segmentBase);
		segmentBase.setRotationVector(0f,0f,0f);
		segmentBase.setBasePoint(baseX, 0f, 0f);
		segmentBase.setAssemblyIndex(assIndex);
		segmentBase.setXDimension(length);
		segmentBase.systemHardCodeLength(length);
	}

}
