/*
 * Searches for the base segment, stacked segments and optional single F2C segment whose sizes best
 * fill a given length. Base and stack sizes come from the sub iLine, with sample arrays when none
 * exist; F2C sizes have no fallback, and a null or empty array turns F2C off. calculateBase tries
 * each base in an index range, then hands each one to calculateF2C and to the recursive
 * calculateStack, which share one vector of stack sizes. Every candidate goes through updateBest,
 * where the validator and comparator decide and the shared bestDiff is refreshed.
 * getDesiredSegmentLengths must set the length before the search reads it.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

import org.apache.log4j.Logger;

public class GeneralPanelSegmentLengthsF2CEnabledGenerator
{
	private static Logger logger = Logger.getLogger(GeneralPanelSegmentLengthsGenerator.class);
	
    static float [] baseSizeArraySample = new float[]{ 50, 60, 80};
    static float [] stackSizeArraySample = new float[]{ 12, 16, 26};
    protected float [] baseSizeArray;
    float [] stackSizeArray;
    float [] f2cSizeArray;
	
	float stackDesiredSize;
	float baseDesiredSize;
	float f2cDesiredSize;
	
	protected float lengthOfSubWall = 0;
	protected PanelSubILineInterface subILine;
	PanelSegmentLensRecordValidatorInterface lensValidator;
	PanelSegmentLensRecordComparatorInterface lenComparator;
	int maxStackNumber;
	float maxStackHeight;
	/**
	 * How far the current best's total height is from the length; reset each search and refreshed
	 * by updateBest, it widens which candidates are tried.
	 */
	float bestDiff=0;

	public GeneralPanelSegmentLengthsF2CEnabledGenerator(PanelSubILineInterface subILine, PanelSegmentLensRecordValidatorInterface lensValidator, 
			PanelSegmentLensRecordComparatorInterface lenComparator, int maxStackNumber, float maxStackHeight) {

		this.subILine = subILine;
		this.lensValidator = lensValidator;
		this.lenComparator = lenComparator;
		this.maxStackNumber = maxStackNumber;
		this.maxStackHeight = maxStackHeight;
		
		baseSizeArray = subILine.getSortedStandardBaseSegmentSizeArray();
		baseDesiredSize = subILine.getDesiredBaseSegmentLength();
		if (baseSizeArray == null || baseSizeArray.length == 0) {
        	logger.debug("Can not find standard base segment size array, just use sample data");
			baseSizeArray = baseSizeArraySample;
			// With sample data the desired sizes become the first sample values, 50 for the base
			// and 12 for stacks.
			baseDesiredSize = baseSizeArray[0];
		}
		
		stackSizeArray = subILine.getSortedStandardSegmentSizeArray();
		stackDesiredSize = subILine.getDesiredSegmentLength();
		if (stackSizeArray == null || stackSizeArray.length == 0) {
        	logger.debug("Can not find standard stack panel segment size array, just use sample data");
			stackSizeArray = stackSizeArraySample;
			stackDesiredSize = stackSizeArray[0];
		}
		
		f2cSizeArray = subILine.getSortedStandardF2CSegmentSizeArray();
		f2cDesiredSize = subILine.getDesiredF2CSegmentLength();
		
	}

	public PanelSegmentLensRecord getSegmentLengths(float mainWallLength) {
		return getDesiredSegmentLengths(mainWallLength);
	}
	public PanelSegmentLensRecord getDesiredSegmentLengths(float mainWallLength) {
		// The search and updateBestDiff read this field, so it has to be set before
		// calculateSegmentLenghtArray runs.
		this.lengthOfSubWall = mainWallLength;
		return calculateSegmentLenghtArray(0, baseSizeArray.length);
	}
	protected PanelSegmentLensRecord calculateBase(float remainLength, PanelSegmentLensRecord best, int startIndex, int endIndex) {
		
		// Stops once the overshoot is larger than the first stack size.
		if (remainLength < 0 && -remainLength > stackSizeArray[0])
			return best;

		// Nothing is added to lensVec in this loop; calculateStack pushes and pops its own
		// entries, so the vector is empty again after each call.
		Vector<Float> lensVec = new Vector<Float>();
		float diff, curBaseSize;
		for( int i = startIndex; i < endIndex; i++)
		{
			curBaseSize = baseSizeArray[i];
			
			diff = remainLength - curBaseSize;
			
			// Example: length 100 with base 80 leaves diff 20, which is not under a first stack
			// size of 12, so this base is recorded only when there is no best yet or 20 beats
			// bestDiff.
			if (best == null || Math.abs(diff)<stackSizeArray[0] || Math.abs(diff)<bestDiff) {
				// this new Base size could be a valid best match
				best = updateBest(new PanelSegmentLensRecord(curBaseSize, (Vector<Float>)lensVec.clone(), null), best);
			}
			
			// Try to add a F2C below current base
			if (f2cSizeArray != null && f2cSizeArray.length > 0) {
				best = calculateF2C(curBaseSize, lensVec, diff, best);
			}
			
			// Try to add stacking above current base
			if (shouldCalculateStacking(curBaseSize, lensVec)) {
				best = calculateStack(curBaseSize, lensVec, diff, best);
			}
			
		}
		
		return best;
	}

	
	protected PanelSegmentLensRecord calculateStack(float curBaseSize, Vector<Float> lensVec, float remainLength, PanelSegmentLensRecord best) {
		
		if (remainLength < 0 && -remainLength > stackSizeArray[0])
			return best;

		float diff, curStackSize;
		int numberOfStackSizes = stackSizeArray.length;
		for( int j = 0; j < numberOfStackSizes; j++ )
		{
			curStackSize = stackSizeArray[j];
			
			// Pushed here and popped at the end of the iteration, so every recursion level shares
			// one vector.
			lensVec.add(curStackSize);

			diff = remainLength - curStackSize;
			
			// Example: 20 left after base 80 and a stack of 16 gives diff 4, under 12, so base 80
			// with stacks [16] is offered to updateBest.
			if (best == null || Math.abs(diff)<stackSizeArray[0] || Math.abs(diff)<bestDiff) {
				// this new Stack size could be a valid best match
				best = updateBest(new PanelSegmentLensRecord(curBaseSize, (Vector<Float>)lensVec.clone(), null), best);
			}
			
			// Try to add a F2C below current base
			if (f2cSizeArray != null && f2cSizeArray.length > 0) {
				// The F2C is tried with the stacks chosen so far kept in the record.
				best = calculateF2C(curBaseSize, lensVec, diff, best);
			}
			
			// Try to add stacking above current base
			if (shouldCalculateStacking(curBaseSize, lensVec)) {
				best = calculateStack(curBaseSize, lensVec, diff, best);
			}
			
			// Remove the last item before we loop again
			lensVec.remove(lensVec.size() - 1);
		}
		
		return best;
	}
	/**
	 * Only stackings which are smaller than the max stack number
	 * and smaller than the max stack height are allowed
	 * 
	 * @param curBaseSize the base panel segment length
	 * @param stackPanelSegmentVec the stack panel segment sizes above the base
	 */
	private boolean shouldCalculateStacking(float curBaseSize, Vector<Float> stackPanelSegmentVec) {
		
		// Example: maxStackNumber 3, base 50 with stacks [16, 26] gives 2 < 3 and 92 < a
		// maxStackHeight of 100, so stacking continues. The height is tested before the next size
		// is added.
		if (stackPanelSegmentVec.size() < maxStackNumber) {

			// Check total item height
			float curTotalSize = curBaseSize;
			for (Float s : stackPanelSegmentVec) {
				curTotalSize += s;
			}

			if (curTotalSize < maxStackHeight)
				return true;
		}

		return false;
	}

	protected PanelSegmentLensRecord calculateF2C(float curBaseSize, Vector<Float> lensVec, float remainLength, PanelSegmentLensRecord best) {
		
		// The overshoot bound and the closeness test use the first F2C size.
		if (remainLength < 0 && -remainLength > f2cSizeArray[0])
			return best;
		
		float diff, curF2CSize;
		int numberOfSizes = f2cSizeArray.length;
		for (int j = 0; j < numberOfSizes; j++)
		{
			curF2CSize = f2cSizeArray[j];
			
			diff = remainLength - curF2CSize;
			
			// F2C could only be added to the bottom of the base panel
			// segment
			Vector<Float> f2cVector = new Vector<Float>();
			f2cVector.add(curF2CSize);

			if (best == null || Math.abs(diff)<f2cSizeArray[0] || Math.abs(diff)<bestDiff) {
				// this new Stack size could be a valid best match
				best = updateBest(new PanelSegmentLensRecord(curBaseSize, (Vector<Float>)lensVec.clone(), f2cVector), best);
			}
		}
		
		return best;
	}

	protected PanelSegmentLensRecord calculateSegmentLenghtArray(int startIndex, int endIndex) {

		float remainLength = lengthOfSubWall;
	    PanelSegmentLensRecord best = null;
	    // bestDiff starts at the full length, since the field still holds the previous search's
	    // value.
	    updateBestDiff(best);
	    best = calculateBase(remainLength, best, startIndex, endIndex);
	    
	    return best;
	}
	
	public PanelSegmentLensRecord updateBest(PanelSegmentLensRecord curLen, PanelSegmentLensRecord best) {
		
		PanelSegmentLensRecord returnBest = best;
		// A record the validator rejects never replaces best; a positive compare result means
		// curLen is preferred.
		if (lensValidator.isValid(curLen)) { // current solution is possible
			if (best == null || lenComparator.compare(curLen, best) > 0) {
				returnBest = curLen;
			}
		}
		
		// Recomputed even when best is unchanged. Example: length 100 and a best totalling 96 give
		// bestDiff 4.
		updateBestDiff(returnBest);
		return returnBest;
	}
	
	private void updateBestDiff(PanelSegmentLensRecord best) {
		if (best == null) {
			bestDiff = lengthOfSubWall;
		} 
		else {
			bestDiff = Math.abs(lengthOfSubWall - best.getTotalHeight());
		}
	}
}
