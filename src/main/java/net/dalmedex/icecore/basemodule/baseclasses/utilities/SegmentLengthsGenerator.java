package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Vector;

/**
 * This interface defines calculation methods of breaking a length into segments linearly.
 */
public interface SegmentLengthsGenerator 
{
   
   /**
    * Implementors must declare this exact name for it to count as the interface method.
    */
   public float getDiffence();

	/**
	 * 
	 * @param lengthOfBoard the length to break up
	 * @return a collection of lengths that the passed in length should be broken up
	 * into. These are entirely arbitrary values in that they make no consideration of
	 * what segment sizes exist and the assembly process that would build these segments.
	 * The return of this calculates a linear teir and never checks if it is within a linear range.
	 */
	public abstract Vector<Float> getSegmentLengths(float lengthOfBoard);

	/**
	 * 
	 * @param lengthOfBoard the length to break up
	 * @return a collection of lengths that the passed in length should be broken up
	 * into. where all segments are the default segement length, and then
	 * a segment remains.
	 * The return of this calculates a linear teir and never checks if it is within a linear range.
	 */
	public abstract Vector<Float> getDesiredSegmentLengths(float lengthOfBoard);

}
