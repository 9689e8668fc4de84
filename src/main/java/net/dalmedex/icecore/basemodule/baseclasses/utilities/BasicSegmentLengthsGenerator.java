/*
 * Splits a length into a vector of segment lengths according to the sub-line's remainder bias.
 * getSegmentLengths sends each bias to a private "desired" builder, then putBackDiff changes the
 * first or last element so the sum equals the length, and records the overshoot in difference.
 * getDesiredSegmentLengths returns the unadjusted layout, except that an ArchSubWallInterface
 * sub-line always gets the whole length as one element. The START, END and BOTH builders fill the
 * length with whole desired-size segments and hand one of them back to the remainder.
 * BasicRemainderManager then turns that remainder into pieces, which are placed at the end, at the
 * start, or split over both sides.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Vector;

import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.ArchSubWallInterface;
import net.dalmedex.icecore.basemodule.interfaces.RemainderBias;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class BasicSegmentLengthsGenerator implements SegmentLengthsGenerator
{
	protected SubILineBaseInterface subILine;
	/**
	 * Total of the segments minus the length, as found by the latest putBackDiff call before it
	 * adjusted anything; the EQUAL path and the getDesired* methods leave it unchanged.
	 */
	protected float difference;
	/**
	 * When true, a builder that produces no elements for a length strictly between MINIMUM_LENGTH
	 * and MAXIMUM_LENGTH adds one element from getClosestStandardSegmentLength(remainder).
	 */
	protected boolean needAtleastOne;
	/**
	 * These defaults of 4 and 1200 stay only when the sub-line has no parent ILine; otherwise the
	 * constructor replaces them with the entity's own min and max dimensions.
	 */
	protected float MINIMUM_LENGTH = 4f;
	protected float MAXIMUM_LENGTH = 1200;
	
	public BasicSegmentLengthsGenerator(SubILineBaseInterface subILine)
	{
		this(subILine, true);
	}

	public BasicSegmentLengthsGenerator(SubILineBaseInterface subILine, boolean needAtleastOne)
	{
		this.subILine = subILine;
		this.needAtleastOne = needAtleastOne;
		this.difference = 0;
		if(subILine.getMyParentILine()!=null) {
			// Needs subILine to also be a TypeableEntity, or the cast throws ClassCastException.
			MINIMUM_LENGTH = ((TypeableEntity)subILine).getMinDimension();
			MAXIMUM_LENGTH = ((TypeableEntity)subILine).getMaxDimension();
		}
	}

	public Vector<Float> getSegmentLengths(float length)
	{
		return getSegmentLengths(length, subILine.getDesiredSegmentLength());
	}

	public Vector<Float> getSegmentLengths(float length, float desiredSegmentLength)
	{
		Vector<Float> segmentLengths = null;

		// Biases are checked in this order; any other value, null included, falls through to the
		// END layout.
		if(subILine.getRemainderBias() == RemainderBias.BOTH)
			segmentLengths = getSegmentLengthsForBothRemainderConfiguration(length, desiredSegmentLength);

		else if(subILine.getRemainderBias() == RemainderBias.START)
			segmentLengths = getSegmentLengthsForStartRemainderConfiguration(length, desiredSegmentLength);

		else if(subILine.getRemainderBias() == RemainderBias.END)
			segmentLengths = getSegmentLengthsForEndRemainderConfiguration(length, desiredSegmentLength, subILine.getSortedStandardSegmentSizeArray());

		else if(subILine.getRemainderBias() == RemainderBias.EQUAL)
			segmentLengths = getSegmentLengthsForEqualRemainderConfiguration(length, desiredSegmentLength);

		else //default
			segmentLengths = getSegmentLengthsForEndRemainderConfiguration(length, desiredSegmentLength, subILine.getSortedStandardSegmentSizeArray());
		
		return segmentLengths;
	}

	public Vector<Float> getDesiredSegmentLengths(float length)
	{
		return getDesiredSegmentLengths(length, subILine.getDesiredSegmentLength());
	}

	public Vector<Float> getDesiredSegmentLengths(float length, float desiredSegmentLength)
	{
		Vector<Float> segmentLengths = null;
		// Checked before the bias, so an arch sub-wall always gets one element equal to the full
		// length.
		if(subILine instanceof ArchSubWallInterface)
		{
			segmentLengths = new Vector();
			segmentLengths.add(length);
		}
		else if(subILine.getRemainderBias() == RemainderBias.BOTH)
			segmentLengths = getDesiredSegmentLengthsForBothRemainderConfiguration(length, desiredSegmentLength);

		else if(subILine.getRemainderBias() == RemainderBias.START)
			segmentLengths = getDesiredSegmentLengthsForStartRemainderConfiguration(length, desiredSegmentLength);

		else if(subILine.getRemainderBias() == RemainderBias.END)
			segmentLengths = getDesiredSegmentLengthsForEndRemainderConfiguration(length, desiredSegmentLength, subILine.getSortedStandardSegmentSizeArray());

		else if(subILine.getRemainderBias() == RemainderBias.EQUAL)
			segmentLengths = getDesiredSegmentLengthsForEqualRemainderConfiguration(length,	desiredSegmentLength);

		else
			//default
			segmentLengths = getDesiredSegmentLengthsForEndRemainderConfiguration(length, desiredSegmentLength, subILine.getSortedStandardSegmentSizeArray());
		
		return segmentLengths;
	}

	/**
	 * A positive result means the segments overshoot the length, for example [30, 30, 41] against
	 * 100 gives 1.
	 */
	protected float calculateDiff(Vector<Float> segmentLengths, float length)
	{
		float totalOfSegmentLengths = 0;
		for(Float segmentLenth:segmentLengths)
			totalOfSegmentLengths += segmentLenth;

		return totalOfSegmentLengths - length;
	}

	public float getDiffence()
	{
		return difference;
	}

	protected Vector<Float> getSegmentLengthsForEqualRemainderConfiguration(float length, float desiredSegmentLength)
	{
		// Returned without putBackDiff, because equal division already sums to the length apart
		// from float rounding; difference is therefore not updated here.
		return getDesiredSegmentLengthsForEqualRemainderConfiguration(length, desiredSegmentLength);
	}

	private Vector<Float> getDesiredSegmentLengthsForEqualRemainderConfiguration(float length, float desiredSegmentLength)
	{
		Vector<Float> segmentLengths = new Vector();

		// Worked example: length 100 and desired 30 give 3 segments of 33.33 each. If the
		// truncation gives 0 while length is positive, length/0 is Infinity, so
		// validateNumEqualSpacedSegments raises the count to at least 1.
		int numOfEqualSpacedSegments = (int)(length / desiredSegmentLength);
		numOfEqualSpacedSegments = validateNumEqualSpacedSegments(length, numOfEqualSpacedSegments, subILine.getMaxSegmentSize());
		float lengthOfEqualSegments = length/numOfEqualSpacedSegments;
		for(int i = 0;i<numOfEqualSpacedSegments;i++)
			segmentLengths.add(lengthOfEqualSegments);

		return segmentLengths;
	}

	private int validateNumEqualSpacedSegments(float length, int currentNumOfSegments, float maxSegmentSize)
	{
		// Adds one segment at a time until each piece fits the maximum; for example length 100,
		// count 1 and max 40 goes to 2 (50 each, still too long) and then 3 (33.3 each).
		float desiredSizeOfLengths = length/(float)currentNumOfSegments;
		
		while(desiredSizeOfLengths > maxSegmentSize)
		{
			currentNumOfSegments++;
			desiredSizeOfLengths = length/(float)currentNumOfSegments;
		}
		
		return currentNumOfSegments;
	}

	/**
	 * BOTH takes the split-at-both-ends layout, then trims the last element.
	 */
	protected Vector<Float> getSegmentLengthsForBothRemainderConfiguration(float length, float desiredSegmentLength)
	{
		Vector<Float> segmentLengths = getDesiredSegmentLengthsForBothRemainderConfiguration(length, desiredSegmentLength);
		putBackDiff(segmentLengths, length, true);

		return segmentLengths;
	}

	private Vector<Float> getDesiredSegmentLengthsForBothRemainderConfiguration(float length, float desiredSegmentLength)
	{
		Vector<Float> segmentLengths = new Vector();

		// Because of ++count < 2, the loop runs at most once, moving one whole segment into the
		// remainder when there is one. For example length 100 and desired 30 give 3 segments and
		// remainder 10, which become 2 segments and remainder 40.
		int numOFDesiredSegments = (int)(length/desiredSegmentLength);
		float remainder = length - (numOFDesiredSegments * desiredSegmentLength);
		int count = 0;
		while(numOFDesiredSegments > 0 && ++count < 2)
		{
			numOFDesiredSegments -= 1;
			remainder += desiredSegmentLength;
		}
		for(int i = 0;i<numOFDesiredSegments;i++)
			segmentLengths.add(desiredSegmentLength);

		BasicRemainderManager remainderManager = new BasicRemainderManager(remainder, desiredSegmentLength, subILine.getSortedStandardSegmentSizeArray());
		Vector<Float> remainderSegments = remainderManager.calculateRemainderSegment();

		Vector<Float> returnLengths = new Vector();

		int sizeOfRemainderSegments = remainderSegments.size();

		// The first half of the remainder pieces goes before the whole segments and the rest
		// after, so an odd count puts the extra piece at the end; for example 3 pieces give 1
		// before and 2 after.
		for(int i = 0;i<sizeOfRemainderSegments/2;i++)
			returnLengths.add(remainderSegments.get(i));

		returnLengths.addAll(segmentLengths);

		for(int i = sizeOfRemainderSegments/2;i<sizeOfRemainderSegments;i++)
			returnLengths.add(remainderSegments.get(i));

		// Fallback for an empty layout, for example when the remainder produced no pieces; it uses
		// the remainder, which at this point is the whole length if no segment was kept.
		if(returnLengths.size() == 0 && needAtleastOne && (length > MINIMUM_LENGTH) && (length < MAXIMUM_LENGTH))
			returnLengths.add(new Float(subILine.getClosestStandardSegmentLength(remainder)));

		return returnLengths;
	}

	protected Vector<Float> getSegmentLengthsForStartRemainderConfiguration(float length, float desiredSegmentLength)
	{
		Vector<Float> segmentLengths = getDesiredSegmentLengthsForStartRemainderConfiguration(length, desiredSegmentLength);

		// The false flag adjusts the first element, which is a remainder piece when there is one
		// and otherwise a whole segment.
		putBackDiff(segmentLengths, length, false);

		return segmentLengths;
	}

	private Vector<Float> getDesiredSegmentLengthsForStartRemainderConfiguration(float length, float desiredSegmentLength)
	{
		Vector<Float> segmentLengths = new Vector();

		int numOFDesiredSegments = (int)(length/desiredSegmentLength);
		float remainder = length - (numOFDesiredSegments * desiredSegmentLength);
		int count = 0;
		while(numOFDesiredSegments > 0 && ++count < 2)
		{
			numOFDesiredSegments -= 1;
			remainder += desiredSegmentLength;
		}

		for(int i = 0;i<numOFDesiredSegments;i++)
			segmentLengths.add(desiredSegmentLength);

		BasicRemainderManager remainderManager = new BasicRemainderManager(remainder, desiredSegmentLength, subILine.getSortedStandardSegmentSizeArray());

		Vector<Float> returnLengths = remainderManager.calculateRemainderSegment();
		// Remainder pieces are reversed and put in front of the whole segments, so that the
		// remainder sits at the start of the line.
		returnLengths = VectorUtilities.reverse(returnLengths);
		
		returnLengths.addAll(segmentLengths);

		if(returnLengths.size() == 0 && needAtleastOne && (length > MINIMUM_LENGTH) && (length < MAXIMUM_LENGTH))
			returnLengths.add(new Float(subILine.getClosestStandardSegmentLength(remainder)));

		return returnLengths;
	}

	public Vector<Float> getSegmentLengthsForEndRemainderConfiguration(float length, float desiredSegmentLength, float[] sortedStandardDimensions)
	{
		Vector<Float> segmentLengths = getDesiredSegmentLengthsForEndRemainderConfiguration(length, desiredSegmentLength, sortedStandardDimensions);

		putBackDiff(segmentLengths, length, true);

		return segmentLengths;
	}

	private Vector<Float> getDesiredSegmentLengthsForEndRemainderConfiguration(float length, float desiredSegmentLength, float[] sortedStandardDimensions)
	{		
		Vector<Float> segmentLengths = new Vector();
		// A desired length that is negative, or that MathUtilities.isSameFloat treats as zero
		// within .1f, returns an empty vector at once. This avoids dividing by it, and the
		// needAtleastOne fallback is skipped.
		if(desiredSegmentLength < 0 || MathUtilities.isSameFloat(desiredSegmentLength,0,.1f)) 
			return segmentLengths;
		int numOFDesiredSegments = (int)(length/desiredSegmentLength);
		
		float remainder = length - (numOFDesiredSegments * desiredSegmentLength);
		int count = 0;
		while(numOFDesiredSegments > 0 && ++count < 2)
		{
			numOFDesiredSegments -= 1;
			remainder += desiredSegmentLength;
		}

		for(int i = 0;i<numOFDesiredSegments;i++)
			segmentLengths.add(desiredSegmentLength);

		BasicRemainderManager remainderManager = new BasicRemainderManager(remainder, desiredSegmentLength, sortedStandardDimensions);

		Vector<Float> returnLengths = remainderManager.calculateRemainderSegment();
		// Remainder pieces go after the whole segments, so the remainder sits at the end.
		segmentLengths.addAll(returnLengths);

		if(segmentLengths.size() == 0 && needAtleastOne && (length > MINIMUM_LENGTH) && (length < MAXIMUM_LENGTH))
			segmentLengths.add(new Float(subILine.getClosestStandardSegmentLength(remainder)));

		return segmentLengths;
	}

	protected void putBackDiff(Vector<Float> segmentLengths, float length, boolean toBackElement)
	{
		// difference is stored even when the method then returns early, so getDiffence reflects
		// this call. For example [30, 30, 41] with length 100 gives difference 1, and the last
		// element becomes 40.
		difference = calculateDiff(segmentLengths, length);
		if(difference == 0)
			return;
		else if(segmentLengths.size() == 0)
			return;
		else if(toBackElement)
		{
			float oldPosition = segmentLengths.remove(segmentLengths.size()-1);
			segmentLengths.add(oldPosition-difference);
		}
		else
		{
			float position = segmentLengths.remove(0);
			segmentLengths.add(0, position-difference);
		}
	}
}
