/*
 * Picks standard segment sizes whose sum best fills a given length, starting with one base segment
 * when needBase is set and stacking segments after it. calculateBase and calculateStack walk every
 * combination depth first over one shared vector, scoring only those that end within the first
 * stack size of the length; the lowest LengthArrayRecord score wins. The score adds a weighted
 * length miss to each segment's weighted deviation from its desired size. When nothing fits and a
 * base is needed, the closest standard base length is returned alone.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.baseclasses.utilities.SegmentLengthsGenerator;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

import org.apache.log4j.Logger;

public class GeneralPanelSegmentLengthsGenerator implements SegmentLengthsGenerator {

	private static Logger logger = Logger.getLogger(GeneralPanelSegmentLengthsGenerator.class);
    static float [] stackSizeArraySample = new float[]{ 12, 16, 26};
    static float [] baseSizeArraySample = new float[]{ 50, 60, 80};
    float [] stackSizeArray;
    float [] baseSizeArray;
	float stackDesiredSize;
	float baseDesiredSize;
	
	float lengthOfSubWall = 0;
	boolean needBase;
	PanelSubILineInterface subILine;
	/**
	 * The length miss weighs 0.9, stack deviations 1 - 0.9, and the first segment weighs 0.8 when
	 * a base is needed.
	 */
	static float lENGH_FACTOR = 0.9f;
	static float SIMILARITY_FACTOR = 1.0f-lENGH_FACTOR;
	static float BASE_SIMILARITY_FACTOR = 0.8f;
	
	/**
	 * Constructor, read stacking array from the sub iLine
	 * Standard stack segment sizes are sorted
	 * 
	 * @param subILine
	 * @param needBase
	 */
	public GeneralPanelSegmentLengthsGenerator(PanelSubILineInterface subILine, boolean needBase) {
		
		this.needBase = needBase;
		this.subILine = subILine;
		stackSizeArray = subILine.getSortedStandardSegmentSizeArray();
		stackDesiredSize = subILine.getDesiredSegmentLength();
		if (stackSizeArray == null || stackSizeArray.length == 0) {
        	logger.debug("Can not find standard stack panel segment size array, just use sample data");
			stackSizeArray = stackSizeArraySample;
			stackDesiredSize = stackSizeArray[0];
		}

		baseSizeArray = subILine.getSortedStandardBaseSegmentSizeArray();
		baseDesiredSize = subILine.getDesiredBaseSegmentLength();
		if (baseSizeArray == null || baseSizeArray.length == 0) {
        	logger.debug("Can not find standard base segment size array, just use sample data");
			baseSizeArray = baseSizeArraySample;
			baseDesiredSize = baseSizeArray[0];
		}
		
	}

	public Vector<Float> getSegmentLengths(float mainWallLength) {
		return getDesiredSegmentLengths(mainWallLength);
	}
	public Vector<Float> getDesiredSegmentLengths(float mainWallLength) {
		lengthOfSubWall = mainWallLength;
		return calculateSegmentLenghtArray();
	}
	
	public float getDiffence() {
		return 0.0f;
	}

	protected LengthArrayRecord calculateBase(Vector<Float> v, float remainLength, LengthArrayRecord best) {
		
		// Stops once the overshoot is larger than the first stack size.
		if (remainLength < 0 && -remainLength > stackSizeArray[0])
			return best;

		int numberOfSizes = baseSizeArray.length;
		for( int i = 0; i < numberOfSizes; i++ )
		{
			// Pushed here and popped after the recursion, so every level shares the one vector.
			v.add(baseSizeArray[i]);

			float diff = remainLength - baseSizeArray[i];
			// Only combinations ending within the first stack size of the length are scored, and a
			// lower score replaces best.
			if(Math.abs(diff) < stackSizeArray[0]) 
			{
				LengthArrayRecord newLar = new LengthArrayRecord((Vector<Float>)v.clone());
				if(newLar.score() < best.score()) {
					best = newLar;
				}
			}
			// After each base the search continues with stack sizes only.
			best = calculateStack(v, diff, best);
			
			// Remove the last item before we loop again
			v.remove(v.size() - 1);
		}
		
		return best;
	}

	
	protected LengthArrayRecord calculateStack(Vector<Float> v, float remainLength, LengthArrayRecord best) {
		
		if (remainLength < 0 && -remainLength > stackSizeArray[0])
			return best;

		int numberOfSizes = stackSizeArray.length;
		for( int j = 0; j < numberOfSizes; j++ )
		{
			v.add(stackSizeArray[j]);

			float diff = remainLength - stackSizeArray[j];
			if(Math.abs(diff) < stackSizeArray[0]) 
			{
				LengthArrayRecord newLar = new LengthArrayRecord((Vector<Float>)v.clone());
				if(newLar.score() < best.score()) {
					best = newLar;
				}
			}
			// Each path keeps adding sizes until the overshoot prune ends it.
			best = calculateStack(v, diff, best);

			v.remove(v.size() - 1);
		}
		
		return best;
	}

	protected Vector<Float> calculateSegmentLenghtArray() {

		float remainLength = lengthOfSubWall;
		Vector<Float> v = new Vector<Float>();
		Vector<Float> bestArray;

		// The empty starting record scores 0.9 × length / stackDesiredSize, for example 0.9 × 100
		// / 16 = 5.625, and a candidate must score lower to replace it.
		LengthArrayRecord best = new LengthArrayRecord(new Vector<Float>());
		if (needBase) {
			best = calculateBase(v, remainLength, best);
		}
		else {
			best = calculateStack(v, remainLength, best);
		}
		bestArray = best.getSegments();
		
		// If no combination fits and a base is needed, use the closest
		// standard base segment length
		if (bestArray.size() == 0 && needBase) {
			// Adds to the empty starting record's own vector, which is what gets returned.
			bestArray.add(new Float(subILine.getClosestStandardBaseSegmentLength(remainLength)));
		}
		
		return bestArray;
	}
	
	/**
	 * LengthArrayRecord is used to group a vector of segments 
	 */
	class LengthArrayRecord {
		
		protected Vector<Float> segments; 

		/**
		 * Being a non-static inner class, scoring reads the generator's current length, needBase
		 * and desired sizes.
		 */
		public LengthArrayRecord(Vector<Float> segments) {
			this.segments = segments;
		}
		
		float getLengthScore(){
			float totalLength = 0;
			for (Float f : segments) {
				totalLength += f;
			}
			// Example: length 100, total 96, stackDesiredSize 16 gives 0.9 × 4 / 16 = 0.225.
			return lENGH_FACTOR*Math.abs(lengthOfSubWall-totalLength)/stackDesiredSize;
		}
		float getSimilarityScore(){
			float totalScore = 0; 
			int i=0;
			for (Float f : segments) {
				// Example: a stack of 12 with desired 16 adds 4 / 16 × 0.1 = 0.025, while a base
				// equal to its desired size adds 0.
				if(needBase && i==0)
					totalScore+=Math.abs(f - baseDesiredSize)/baseDesiredSize*BASE_SIMILARITY_FACTOR;
				else
					totalScore+=Math.abs(f - stackDesiredSize)/stackDesiredSize*SIMILARITY_FACTOR;
				i++;
			}
			return totalScore;
		}
		public float score(){
			return getLengthScore() + getSimilarityScore();
		}
		public String toString(){
			String result = "LengthArrayRecord: score = " + score()+" "+
						segments.size()+" segments:  ";
	
			for (Float f : segments) {
				result+=f+" ";
			}
			return result;
			
		}
		public Vector<Float> getSegments() {
			return segments;
		}

		/**
		 * The same sum as in getLengthScore, without weighting.
		 */
		public float getLength() {
			float totalHeight=0;
			for (Float f : segments) {
				totalHeight+=f;
			}
			return totalHeight;
		}
	}

}
