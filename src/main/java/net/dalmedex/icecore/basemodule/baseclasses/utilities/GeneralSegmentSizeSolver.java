package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Arrays;
import java.util.HashMap;

public class GeneralSegmentSizeSolver {
	
	/*1. Takes "segmentSizes" in the format of Nx2 array : 
	 *    {  
	 *       { base1, base2, base3 ...},  //this element could be empty 
	 *       { stack1, stack2, stack3 ...}.  //this element could be empty
	 *    }. 
	 */
	
	/*2. getSegmentSizes(...) will return a float[] {base1, base2, stack1 ..., } and this represents a combination such that the sum is within a certain error
	 *   range which is defined in getSegmentSize() as 0.1f right now.
	 */
	
	static HashMap<String, HashMap<Integer, float[]>> masterMap = new HashMap<String, HashMap<Integer, float[]>>();
	
	float[] mBases  = null;
	float[] mStacks = null;
	int mMaxNumOfStack = 0;
	HashMap<Integer, float[]> mMySizeMap = null; 
	
	/**
	 * A non-null segmentSizes needs rows 0 and 1. maxNumOfStack must be 1..5, otherwise bases stay
	 * null and getSegmentSizes returns only the total. The size cache is static and shared by
	 * every solver with the same pSegKey.
	 */
	public GeneralSegmentSizeSolver										  (    float[][] segmentSizes, int maxNumOfStack, String pSegKey  )
	{
		mMaxNumOfStack = maxNumOfStack;
		
		//TODO 1. validation. 1). 0<maxNumOfStack<6 2). rows has bases & dim. 3). same base, dim might be difference.
		if (segmentSizes != null && maxNumOfStack < 6 && maxNumOfStack > 0)
		{
			if (segmentSizes[0] != null && segmentSizes[0].length > 0)
			{
				mBases =  segmentSizes[0];
			}
			if (segmentSizes[1] != null && segmentSizes[1].length > 0)
			{
				mStacks = segmentSizes[1];
			}
		}
		
		if (mBases != null && mStacks != null)
		{
			//use master map 
			mMySizeMap = masterMap.get(pSegKey);
			if (mMySizeMap == null)
			{
				mMySizeMap = new HashMap<Integer, float[]>();
				masterMap.put(pSegKey, mMySizeMap);
			}
		}
	}
	
	public float[] getSegmentSizes										  (    float pTotalSegLength)
	{
		/*1. if bases & stacks are valid, use the formula to calculate total combindations:
		 *   C(T) + C(NT) + C(NNT) + C(NNNT).....
		 *   C(T) = x1*y1
		 *   C(NT) = x1*x2*y2, n=1
		 *   C(NNT) = x1*x2*x3*y3, n=2
		 *   C(NNNT) = x1*x2*x3*x4*y4, n=3
		 *      where x1, x2, x3, x4 are bases right now, y1, y2, y3, y4 are stacks right now but they could be different
		 *      here assuming there is only (one)1 base.  
		 */
		
		if (mBases != null && mStacks != null)
		{	
			if (mMySizeMap != null)
			{
				// The cache key is the exact length (its float bits), so 100.2 and 100.8 each
				// get their own entry.
				float[] validSegments = mMySizeMap.get(Float.floatToIntBits(pTotalSegLength));
				if (validSegments != null)
				{
					// A copy is returned so callers cannot alter the cached array.
					return Arrays.copyOf(validSegments, validSegments.length);
				}
			}
			
			//new stack: 
			int[] stack = new int[mMaxNumOfStack+1];
			// stack[0] indexes bases and stack[1..max] index stacks. The value -1 means the level
			// is unused.
			Arrays.fill(stack, -1);
			
			int stackLevel = 0;
			// The depth-first search returns the first combination within 0.1, not the closest.
			// With bases {40}, stacks {20,30}, max 2 and total 90, it tries 40, 60, 80, then
			// 40+20+30 = 90 and returns {40,20,30}.
			while(stackLevel>=0)
			{
				int maxCol = stackLevel == 0? mBases.length: mStacks.length;
				
				if (stack[stackLevel]<maxCol)
				{
					//advance the index at this level
					stack[stackLevel] ++; 
					
					//refresh other levels(bigger levels) back to -1
					for (int i=stackLevel+1; i<stack.length; i++)
					{
						stack[i] = -1;
					}
					
					//get sum and see if this combination is good enough or not
					float sum = getSum(stack);
					//TODO this value might need to be set to tolerance
					if (Math.abs(pTotalSegLength-sum) < 0.1f)
					{
						float[] validSegments = getSizeArray(stack);
						if (mMySizeMap != null)
						{
							mMySizeMap.put(Float.floatToIntBits(pTotalSegLength), Arrays.copyOf(validSegments, validSegments.length));
						}
						return validSegments;
					}
					
					//never push on the last stack level
					if (stackLevel < mMaxNumOfStack)
					{
						stackLevel++;
					}
				}
				else
				{
					//go back to the previous level
					stackLevel--;
					
				}				
			}
			
		}
		
		//return the default size if none of combination found
		return new float[]{pTotalSegLength};
	}

	private float getSum(int[]pStack)
	{		
		//base
		float sum = 0f;
		// Indices outside the arrays, including -1, add nothing to the sum.
		if (pStack[0]>=0 && pStack[0]<mBases.length)
		{
			sum += mBases[pStack[0]] ;			
		}
		
		//stacks. This assumes there is only one base
		for (int i=1; i<pStack.length; i++)
		  {
			if (pStack[i]>=0 && pStack[i]<mStacks.length)
			{
				sum += mStacks[pStack[i]];		
			}
		  }
		
		return sum;
	}
	
	private float[] getSizeArray(int[]pStack)
	{
		int num = 0;
		//get the size of floats to be returned
		for (int s: pStack)
		{
			if (s >= 0)
			{
				num++;
			}
		}	
		
		float[] ret = new float[num];
		int retIndex = 0;
		//base
		if (pStack[0]>=0 && pStack[0]<mBases.length)
		{
			ret[retIndex++] = mBases[pStack[0]] ;			
		}
		
		for (int i=1; i<pStack.length; i++)
		  {
			if (pStack[i]>=0 && pStack[i]<mStacks.length)
			{
				ret[retIndex++] = mStacks[pStack[i]];		
			}
		  }
		
		// An index past the end of its array was counted above but adds no size, so only the
		// filled sizes are returned.
		return Arrays.copyOf(ret, retIndex);
	}
}
