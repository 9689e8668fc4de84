/*
 * Ranks candidate split lists first by how close their total comes to the remainder length,
 * treating gaps within 0.001 as equal. Ties go to a list of exactly two segments, then to a list
 * of two or more over one of fewer than two, then to fewer segments. Among equal counts, the list
 * whose lengths stray least from the desired length wins.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Vector;

import net.lanmerex.utilities.MathUtilities;

public class RemainderRecordComparatorForSplit extends RemainderRecordComparator
{
	public RemainderRecordComparatorForSplit(float desiredSegmentLength, float remainderLength)
	{
		super(desiredSegmentLength, remainderLength);
	}
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		// Requires this exact subclass, so a default comparator holding the same two lengths is
		// not equal to this one.
		if (!(obj instanceof RemainderRecordComparatorForSplit))
			return false;
		return super.equals(obj);
	}
	public int compare(Vector<Float> segmentLengths,Vector<Float> segmentLengths2)
	{
		float lengthOfSegmentLength = getLength(segmentLengths);
		float lengthOfSegmentLength2 = getLength(segmentLengths2);
		
		float diff1 = Math.abs(lengthOfSegmentLength-remainderLength);
		float diff2 = Math.abs(lengthOfSegmentLength2-remainderLength);
		if(MathUtilities.isSameFloat(diff1, diff2, 0.001f))
		{
			int size1 = segmentLengths.size();
			int size2 = segmentLengths2.size();
			if(size1 == size2)
			{
				float similarity1 = getSimilarityDiff(segmentLengths);
				float similarity2 = getSimilarityDiff(segmentLengths2);
				if(similarity1 < similarity2)
				{
					return 1;
				}
				else if(similarity1>similarity2)
				{
					return -1;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				//different segment counts: a record with two segments is preferred
				if(size1 == 2)
				{
					return 1;
				}
				if(size2 == 2)
				{
					return -1;
				}
				// Example: sizes 1 and 3 reach the -1 below, so three segments beat one; sizes 3
				// and 4 reach the last line and prefer three.
				if(size2 < 2)
				{
					return 1;
				}
				if(size1 < 2)
				{
					return -1;
				}
				return size1 < size2 ? 1 : -1;
			}
		}
		else
		{
			return diff1 < diff2 ? 1 : -1;
		}
	}
	private float getSimilarityDiff(Vector<Float> lengths)
	{
		float ret = 0;
		for(Float f: lengths)
		{
			ret+=Math.abs(f-desiredSegmentLength);
		}
		return ret;
	}

}
