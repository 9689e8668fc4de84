/*
 * Scores each candidate list and prefers the lower score. The score is 0.95 times the gap between
 * the list's total and the remainder, plus 0.05 times the summed gap of each length from the
 * desired length, both divided by the desired length. Equal scores, compared exactly, go to the
 * list with fewer segments.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Vector;

public class RemainderRecordDefaultComparator extends RemainderRecordComparator
{
	public RemainderRecordDefaultComparator(float desiredSegmentLength, float remainderLength)
	{
		super(desiredSegmentLength, remainderLength);
	}
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof RemainderRecordDefaultComparator))
			return false;
		return super.equals(obj);
	}

	public int compare(Vector<Float> segmentLengths,Vector<Float> segmentLengths2)
	{
		float score1 = score(segmentLengths);
		float score2 = score(segmentLengths2);
		// Example with desired 40 and remainder 100: [50,50] and [40,40,20] both score 0.025, so
		// the two-segment list wins; [40,40] scores 0.475 and loses to both.
		if(score1 == score2)
		{
			int size1 = segmentLengths.size();
			int size2 = segmentLengths2.size();
			if(size1 == size2)
			{
				return 0;
			}
			else
			{
				return size1 < size2 ? 1 : -1;
			}
		}
		else
		{
			return score1 < score2 ? 1 : -1;
		}
	}
	private float score(Vector<Float> lengths)
	{
		return getLengthScore(lengths) + getSimilarityScore(lengths);
	}
	//_______________________________________________________________________
	// DEFAULT COMPARATOR CODE Start
	//_______________________________________________________________________
	//This is score code. since its based on values this has to be recalculated every time scores are compared.
	final static float lENGH_FACTOR = 0.95f;
	/**
	 * The two weights add up to 1.
	 */
	final static float SIMILARITY_FACTOR = 1-lENGH_FACTOR;

	private float getSimilarityScore(Vector<Float> lengths)
	{
		float ret = 0;
		for(Float f: lengths)
		{
			ret+=(Math.abs(f-desiredSegmentLength)/desiredSegmentLength);
		}
		return SIMILARITY_FACTOR*ret;
	}
	private float getLengthScore(Vector<Float> lengths)
	{
		float length = getLength(lengths);
      float score = lENGH_FACTOR*Math.abs(remainderLength-length)/desiredSegmentLength;
      return score;
	}
	//_______________________________________________________________________
	// DEFAULT COMPARATOR CODE End
	//_______________________________________________________________________
}
