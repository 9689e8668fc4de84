/*
 * Finds a combination of standard segment sizes that fills a remainder length, using a bounded
 * depth-first search and a pluggable comparator that decides which combination wins. Results are
 * stored in one static cache shared by every instance. The cache is keyed by remainder, desired
 * length, size array contents, comparator and maximum count, and results are sorted by closeness
 * to the desired length. The cache can be dumped as text or cleared. main only prints integers
 * around Integer.MAX_VALUE and does not touch the calculation.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.utilities.MathUtilities;

import org.apache.commons.collections.map.ReferenceMap;
import org.apache.log4j.Logger;

public class BasicRemainderManager
{
	private static Logger logger = Logger.getLogger(BasicRemainderManager.class);
	
	/**
	 * Default upper bound on how many sizes one combination may contain.
	 */
	private static final int Default_MaxNumberOfLens = 4;

	private final float remainderLength;

	private final float[] possibleSize;

	private final float desiredSegmentLength;

	private final int maxNumberOfLens;
	
	/**
	 * Commons Collections ReferenceMap with soft keys and soft values, so the garbage collector
	 * may drop entries under memory pressure; lookups must treat a missing entry as a miss.
	 */
	private static Map cache = new ReferenceMap(1, 1);

	RemainderRecordComparator comparator;

	public BasicRemainderManager(float remainderLength, float desiredSegmentLength, float[] possibleSize)
	{
		this(remainderLength, desiredSegmentLength, possibleSize, Default_MaxNumberOfLens);
	}

	private BasicRemainderManager(float remainderLength, float desiredSegmentLength, float[] possibleSize, int maxNumberOfLens)
	{
		this(remainderLength, desiredSegmentLength, possibleSize, maxNumberOfLens, new RemainderRecordDefaultComparator(desiredSegmentLength, remainderLength));
	}
	
	public BasicRemainderManager(float remainderLength, float desiredSegmentLength, float[] possibleSize, int maxNumberOfLens, RemainderRecordComparator comparator)
	{
		this.remainderLength = remainderLength;
		this.desiredSegmentLength = desiredSegmentLength;
		// A null or empty size array is replaced by the desired length alone, and a message is
		// printed to standard error.
		if(possibleSize == null || possibleSize.length == 0)
		{
			System.err.println("Error: couldn't get possible size for segments");
			possibleSize = new float[]
			{ desiredSegmentLength };
		}
		this.possibleSize = possibleSize;
		this.maxNumberOfLens = maxNumberOfLens;
		this.comparator = comparator;
	}

	public Vector<Float> calculateRemainderSegment()
	{
		// A remainder within 0.001 of zero returns an empty vector and is not cached.
		if(MathUtilities.isSameFloat(remainderLength, 0, 0.001f))
		{
			return new Vector<Float>();
		}
		
		float length = this.remainderLength;
		RemainderCacheKey key = new RemainderCacheKey(length, this.desiredSegmentLength, this.possibleSize, this.comparator, this.maxNumberOfLens);
		Vector<Float> ret = (Vector<Float>) cache.get(key);
		// An empty cached result is also recomputed.
		if(ret == null || ret.isEmpty())
		{
			Vector<Float> re = new Vector<Float>();
			Vector<Float> vec = doCalculate(new Vector<Float>(), length, re, 0);
			ret = sortLengthArray(vec, this.desiredSegmentLength);
			cache.put(key, ret);
		}
		
		// Returns the very Vector held in the cache, so every caller with an equal key shares it.
		return ret;
	}
	
	public static void main(String[] args)
	{
		// Incrementing past Integer.MAX_VALUE wraps around to Integer.MIN_VALUE.
		int i = Integer.MAX_VALUE - 10;
		System.out.println(i);
		for(int index = 0; index < 200; index++)
		{
			System.out.println(i++);
		}
	}

	/**
	 * Orders the lengths by their distance to the desired segment length.
	 * 
	 * @param lengths
	 * @param desiredSegmentLength
	 * @return
	 */
	private static Vector<Float> sortLengthArray(Vector<Float> lengths, final float desiredSegmentLength)
	{
		// Selection sort by absolute distance from the desired length, with ties keeping their
		// earlier order. It empties the input vector as it goes. With desired length 4, [2,4,6]
		// becomes [4,2,6].
		if(lengths.size() <= 1)
		{
			return lengths;
		}
		Vector<Float> diffVector = new Vector<Float>(lengths.size());
		for(float length : lengths)
		{
			diffVector.add(Math.abs(length - desiredSegmentLength));
		}
		Vector<Float> sorted = new Vector<Float>();
		while(diffVector.size() > 0)
		{
			float min = diffVector.get(0);
			int minIndex = 0;
			for(int index = 1; index < diffVector.size(); index++)
			{
				if(diffVector.get(index) < min)
				{
					min = diffVector.get(index);
					minIndex = index;
				}
			}
			sorted.add(lengths.get(minIndex));
			diffVector.remove(minIndex);
			lengths.remove(minIndex);
		}
		return sorted;
	}

	/**
	 * Enumerates combinations with repetition, because index starts at level, so order never
	 * matters. A set becomes a candidate when the leftover lies strictly within plus or minus
	 * possibleSize[0]. A branch is abandoned once the overshoot exceeds possibleSize[0]. With
	 * sizes [2,4] and remainder 6, both [2,2,2] and [2,4] reach 0, and the comparator picks
	 * between them.
	 */
	public Vector<Float> doCalculate(Vector<Float> currentSet, float remailLength, Vector<Float> bestSet, int level)
	{
		if(remailLength < 0 && -remailLength > possibleSize[0])
		{
			return bestSet;
		}

		int N = possibleSize.length;
		for(int index = level; index < N; index++)
		{
			currentSet.add(possibleSize[index]);
			float newlength = remailLength - possibleSize[index];
			if(Math.abs(newlength) < possibleSize[0])
			{
				// Copies the set, because currentSet keeps changing as the search backtracks.
				Vector<Float> temp = new Vector<Float>(currentSet);
				if(comparator.compare(temp, bestSet) > 0)
				{
					bestSet = temp;
				}
			}
			if(currentSet.size() < maxNumberOfLens)
			{
				bestSet = doCalculate(currentSet, newlength, bestSet, index);
			}
			// Backtracks by removing the size just tried.
			currentSet.remove(currentSet.size()-1);
		}
		return bestSet;
	}
	
	public static String getCacheString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Cache: " + cache.size() + "\n\n");
		for(Object obj : cache.entrySet())
		{
			if(obj instanceof Map.Entry)
			{
				Map.Entry col = (Map.Entry) obj;
				if(col.getKey() instanceof RemainderCacheKey)
				{
					RemainderCacheKey key = (RemainderCacheKey) col.getKey();
					builder.append(key.outputToString() + "\n");
				}
			}
		}
		return builder.toString();
	}
	
	public static void clearCache()
	{
		cache.clear();
	}
	
	private static class RemainderCacheKey
	{

		protected final float len;

		protected final float dslen;

		protected final float[] possibleSize;

		protected final RemainderRecordComparator comparator;

		protected final int maxNumberOfLens;

		public RemainderCacheKey(float len, float dslen, float[] possibleSize, RemainderRecordComparator comparator, int maxNumberOfLens)
		{
			super();
			this.len = len;
			this.dslen = dslen;
			this.possibleSize = possibleSize;
			this.comparator = comparator;
			this.maxNumberOfLens = maxNumberOfLens;
		}

		@Override
		public boolean equals(Object obj)
		{
			if(obj == this)
			{
				return true;
			}
			if(!(obj instanceof RemainderCacheKey))
			{
				return false;
			}
			RemainderCacheKey in = (RemainderCacheKey) obj;
			// Compares size arrays by content and comparators by equals, so separate instances
			// with equal settings hit the same cache entry.
			return Float.compare(this.len, in.len) == 0 && Float.compare(this.dslen, in.dslen) == 0 && this.comparator.equals(in.comparator) && Arrays.equals(this.possibleSize, in.possibleSize) && this.maxNumberOfLens == in.maxNumberOfLens;
		}

		@Override
		public int hashCode()
		{
			int result = 17;
			result = 31 * result + Float.floatToIntBits(this.len);
			result = 31 * result + Float.floatToIntBits(this.dslen);
			result = 31 * result + this.maxNumberOfLens;
			result = 31 * result + this.comparator.hashCode();
			// Hashes the same fields as equals, keeping the two consistent for the cache map.
			result = 31 * result + Arrays.hashCode(this.possibleSize);
			return result;
		}
		
		public String outputToString()
		{
			StringBuilder builder = new StringBuilder();
			// Space-separated dump of every key field and comparator setting, followed by each
			// size.
			builder.append(this.len + " ");
			builder.append(this.dslen + " ");
			builder.append(this.maxNumberOfLens + " ");
			builder.append(this.comparator.getClass().getName() + " ");
			builder.append(this.comparator.getDesiredSegmentLength() + " ");
			builder.append(this.comparator.getRemainderLength() + " ");
			builder.append(this.possibleSize.length + " ");
			for(Float f : this.possibleSize)
			{
				builder.append(f + " ");
			}
			return builder.toString().trim();
		}
		
	}

}
