/*
 * Ranks candidate segment-length records against targets read from a sub-iline at construction:
 * its length, its expected record and its latest modification record. compare returns a positive
 * value when rec1 is better and a negative one when rec2 is. It runs tie-breakers in sequence, and
 * each one is consulted only when the previous one returns 0. Total height nearest the sub-iline
 * length comes first; later steps weigh per-segment lengths, recently edited segments and stack
 * counts, mostly with a 0.001 tolerance.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

/**
 * Compares two segment length records.
 */

public class GeneralPanelSegmentLensRecordComparator implements PanelSegmentLensRecordComparatorInterface {
	float expectedTotalHeight;
	PanelSegmentLensRecord expectedRecord;
	PanelSegmentsModificationRecord latestModificationRecord;
	
	public GeneralPanelSegmentLensRecordComparator(PanelSubILineInterface psili){
		expectedTotalHeight = psili.getLength();
		expectedRecord = psili.getExpectedPanelSegmentLensRecord();
		latestModificationRecord = psili.getSegmentLensModificationRecord();

		// The expected record returned by the sub-iline is written to directly, so every later
		// comparison measures base lengths against the substituted value.
		if (MathUtilities.isSameFloat(0, expectedRecord.baseSegmentLen, 0.001F)){
			// no base length recorded: fall back to the desired base length
			expectedRecord.baseSegmentLen = psili.getDesiredBaseSegmentLength();
		}
	}
	
	public int compare(PanelSegmentLensRecord rec1, PanelSegmentLensRecord rec2) {
		int ret = compareByTotalHeight(rec1, rec2);
		if (ret!=0)
			return ret;
		
		// When the sub-iline exceeds the expected total by more than 0.01 (say 240 against 220),
		// only stack counts and stack heights break the tie.
		if (expectedTotalHeight>(expectedRecord.getTotalHeight()+0.01F)){
			// the expected record is shorter than the sub-iline: rank by stacking size only
			ret = compareByStackingSize(rec1, rec2);
		} else {
			ret = compareBySimilarityWithExpectedRecord(rec1, rec2);
			if (ret!=0)
				return ret;
			
			ret = compareByLatestModifiedSegment(rec1, rec2);
			if (ret!=0)
				return ret;
			
			ret = compareByStackingSize(rec1, rec2);
		}		
				
		return ret;
	}
	
	/**
	 * Example: length 100 with totals 98 and 103 gives differences 2 and 3, so rec1 wins with 1;
	 * differences within 0.001 of each other tie at 0.
	 */
	protected int compareByTotalHeight(PanelSegmentLensRecord rec1, PanelSegmentLensRecord rec2){
		float diff1 = Math.abs(rec1.getTotalHeight() - expectedTotalHeight);
		float diff2 = Math.abs(rec2.getTotalHeight() - expectedTotalHeight);
		if (!MathUtilities.isSameFloat(diff1, diff2, 0.001F))
			return (diff1<diff2)?1:-1;
				
		return 0;
	}
	
	/**
	 * Prefers the stack count nearer the expected one, then the stack height nearer the expected
	 * one. Stack height is total minus base, so any F2C length is included. Both steps compare
	 * exactly, with no tolerance.
	 */
	protected int compareByStackingSize(PanelSegmentLensRecord rec1, PanelSegmentLensRecord rec2){
		int exStackSize = expectedRecord.getStackSize();
		float exStackHeight = expectedRecord.getTotalHeight()-expectedRecord.baseSegmentLen;
		
		int stackSize1 = Math.abs(rec1.getStackSize() - exStackSize);
		int stackSize2 = Math.abs(rec2.getStackSize() - exStackSize);
		
		if (stackSize1<stackSize2)
			return 1;
		
		if (stackSize1>stackSize2)
			return -1;
		
		float stackHeight1 = rec1.getTotalHeight()-rec1.baseSegmentLen;
		float stackHeight2 = rec2.getTotalHeight()-rec2.baseSegmentLen;
		float heightDif1 = Math.abs(exStackHeight-stackHeight1);
		float heightDif2 = Math.abs(exStackHeight-stackHeight2);
		
		if (heightDif1<heightDif2)
			return 1;
		
		if (heightDif1>heightDif2)
			return -1;
		
		return 0;
	}

	/**
	 * Prefers the record whose lengths are closer to the expected lengths
	 * of the most recently modified segments.
	 */
	protected int compareByLatestModifiedSegment(PanelSegmentLensRecord rec1, PanelSegmentLensRecord rec2){
		if (latestModificationRecord.baseSegmenModified){
			float diff1 = Math.abs(rec1.baseSegmentLen - expectedRecord.baseSegmentLen);
			float diff2 = Math.abs(rec2.baseSegmentLen - expectedRecord.baseSegmentLen);

			if (!MathUtilities.isSameFloat(diff1, diff2, 0.001F))
				return (diff1<diff2)?1:-1;
		}
		// Only indexes flagged as modified and present in both the flags and the expected lengths
		// are checked. A record without that index scores a difference of 100.
		int minStackSize = Math.min(latestModificationRecord.stackingSegmentModified.size(), expectedRecord.stackingSegmentLens.size());
		for (int i=0; i<minStackSize; i++){
			if (latestModificationRecord.stackingSegmentModified.get(i)){
				float diff1 = 100.0F, diff2 = 100.0F;
				float expectedHeight = expectedRecord.stackingSegmentLens.get(i);
				if (i<rec1.stackingSegmentLens.size())
					diff1 = Math.abs(rec1.stackingSegmentLens.get(i) - expectedHeight);
				if (i<rec2.stackingSegmentLens.size())
					diff2 = Math.abs(rec2.stackingSegmentLens.get(i) - expectedHeight);

				if (!MathUtilities.isSameFloat(diff1, diff2, 0.001F))
					return (diff1<diff2)?1:-1;
			}
		}
		
		if (latestModificationRecord.hasF2C() && expectedRecord.hasF2C()){
			float diff1 = 100.0F, diff2 = 100.0F;
			float expectedHeight = expectedRecord.f2cSegmentLens.get(0);
			if (rec1.hasF2C())
				diff1 = Math.abs(rec1.f2cSegmentLens.get(0) - expectedHeight);
			if (rec2.hasF2C())
				diff2 = Math.abs(rec2.f2cSegmentLens.get(0) - expectedHeight);

			if (!MathUtilities.isSameFloat(diff1, diff2, 0.001F))
				return (diff1<diff2)?1:-1;
		}

		return 0;
	}

	protected int compareBySimilarityWithExpectedRecord(PanelSegmentLensRecord rec1, PanelSegmentLensRecord rec2){
		float totalDiff1 = getDiffFromExpectedRecord(rec1);
		float totalDiff2 = getDiffFromExpectedRecord(rec2);
		if (!MathUtilities.isSameFloat(totalDiff1, totalDiff2, 0.001F))
			return (totalDiff1<totalDiff2)?1:-1;
		
		return 0;
	}
	
	/**
	 * Sums the absolute differences of the base, the stacking lengths at indexes both records
	 * share, and the first F2C length when both have one. Example: base 12 against 10, with stacks
	 * [20, 31] against [20], gives 2 + 0 = 2.
	 */
	protected float getDiffFromExpectedRecord(PanelSegmentLensRecord rec){
		float diff = Math.abs(rec.baseSegmentLen-expectedRecord.baseSegmentLen);
		int minStackSize = Math.min(rec.getStackSize(), expectedRecord.getStackSize());
		for (int i=0; i<minStackSize; i++){
			diff += Math.abs(rec.stackingSegmentLens.get(i) - expectedRecord.stackingSegmentLens.get(i));
		}
		if (rec.hasF2C()&&expectedRecord.hasF2C()){
			diff += Math.abs(rec.f2cSegmentLens.get(0) - expectedRecord.f2cSegmentLens.get(0));
		}
		return diff;
	}
}
