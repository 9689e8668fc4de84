package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.RemainderBias;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

/**
 * This is the bucket manager that deals with PanelSubILines.
 */
public class PanelSubILineBucketManager extends SubILineBucketManager
{
	
	/**
	 * Panel SubILine Bucket manager constructor, takes a PanelSubILine and a bucket group instead of the general SubILineBucketManager
	 * @param subILine the SubILine of the bucketManager.
	 * @param bucketGroup the bucket group of the SubILine.
	 */
	public PanelSubILineBucketManager(PanelSubILineInterface subILine, BucketGroup bucketGroup)
	{
		super(subILine, bucketGroup);
	}

	@Override
	protected void collectSegmentsForSubILine()
	{
		// Cleared first so segments collected on an earlier pass never mix with the group's
		// current ones.
		fixedSegmentsForSubILine.clear();
		fixedSegmentsForSubILine.putAll(bucketGroup.getFixedSegments());
		// Emptying the group's map after the copy hands the fixed segments to this sub-iline
		// alone, so no other manager of the group can claim them.
		bucketGroup.getFixedSegments().clear();
	}

	/**
	 * Fixed segments take priority; otherwise a modified segment, then an unmodified one, then a
	 * new one. The returned segment is always forced to desiredLength.
	 */
	@Override
    public PanelSegmentInterface findNextSegment(float desiredLength, float offsetIntoSubILine,Vector<Float> remainingLengths)
    {
		//is there a fixed that works?
		SegmentBase segment = null;
		if(fixedSegmentsForSubILine.size() > 0)
		{
			segment = useFixedSegment(desiredLength,offsetIntoSubILine,remainingLengths);
		}
		if(segment == null)
		{
			segment = useDesiredSegment(desiredLength, offsetIntoSubILine);
		}
		if(remainingLengths!=null)
		{
			// Each call consumes the head of remainingLengths, so the caller must hold at least
			// one entry per call; Vector.remove(0) throws on an empty vector. Null skips this.
			remainingLengths.remove(0);
		}
		// Overrides the length useFixedSegment set from the segment's desired length, so a fixed
		// segment ends up at desiredLength too.
		segment.setXDimension(desiredLength);
		segment.systemHardCodeLength(desiredLength);
		return (PanelSegmentInterface) segment;
    }
	public PanelSegmentInterface findNextSegment(float desiredLength, float offsetIntoSubILine,String desiredType)
    {
		//is there a fixed that works?
		SegmentBase segment = null;
		if(fixedSegmentsForSubILine.size() > 0)
		{
			segment = useFixedSegment(desiredLength,offsetIntoSubILine,desiredType);
		}
		if(segment == null)
		{
			segment = useDesiredSegment(desiredLength, offsetIntoSubILine, desiredType);
		}
		segment.setXDimension(desiredLength);
		((PanelSegmentInterface)segment).systemHardCodeLengthNoCheck(desiredLength);
		return (PanelSegmentInterface) segment;
    }
	public void filterForLength()
	{
		if(fixedSegmentsForSubILine.size() > 0)
		{
			fixedSegmentsForSubILine.filterForLength(subILine.getLength(),bucketGroup.getModifiedSegments(), subILine.getMinimumSegmentSizeForSubILineSolve(), RemainderBias.START.equals(subILine.getRemainderBias()), subILine);
		}
	}

	public PanelSegmentInterface useFixedSegment(float desiredLength,float offsetIntoSubILine, String type)
	{
		Float foundKey = null;
		for(Float key: fixedSegmentsForSubILine.keySet())
      {
			PanelSegmentInterface segment = (PanelSegmentInterface) fixedSegmentsForSubILine.get(key);

         // X position should be the top left of the segment, offset by the fixed position the intention is to move it to.
         float offsetForUser = segment.getMoveIntentionOffset();

         // The sub-iline origin in bucket-owner space plus the offset puts the window start in the
         // same space as the keys. Example: origin x 100, offset 48, desiredLength 24 gives a
         // threshold of 100 + 48 + 12 = 160, so a key plus move offset of 150 qualifies.
         float offsetThatGetsAddedBack = offsetIntoSubILine+this.bucketGroup.convertToBucketOwnerSpace(new Point3f(), (EntityObject) subILine).x;
         // use a fixed segment of the wanted type that starts before the middle of the desired length
			if((key+offsetForUser < offsetThatGetsAddedBack + desiredLength*0.5f) && type.equals(segment.getTypeIndicator()))
			{
				// The first match in key-set order wins, even if a later key fits better.
				foundKey = key;
				break;
			}
		}
		if(foundKey != null)
		{
			// Removing it from the map stops the same fixed segment being placed twice.
			PanelSegmentInterface segment = (PanelSegmentInterface)fixedSegmentsForSubILine.remove(foundKey);
			segment.setLengthFromSubILineSolve(segment.getDesiredSegmentLength());
			return segment;
		}
		return null;
	}

	public SegmentBase useDesiredSegment(float desiredLength, float offsetIntoSubILine, String type)
	{
		BasicSegmentBucket modifiedSegments = bucketGroup.getModifiedSegments();
		BasicSegmentBucket unmodifiedSegments = bucketGroup.getUnModifiedSegments();

		SegmentBase segment = useNonFixedSegment(modifiedSegments, desiredLength, offsetIntoSubILine, type);
		if(segment == null)
		{
			segment = useNonFixedSegment(unmodifiedSegments, desiredLength, offsetIntoSubILine, type);
			if(segment == null)
			{
				if(segment == null)
				{
					segment = ((PanelSubILineInterface)subILine).getNewSegmentForSubILineSolve(offsetIntoSubILine, type);
				}
			}
		}
		return segment;
	}


	protected SegmentBase useNonFixedSegment(BasicSegmentBucket segmentBucket, float desiredLength, float offsetIntoSubILine, String type)
	{
		float leftEdge = this.bucketGroup.convertToBucketOwnerSpace(new Point3f(offsetIntoSubILine,0,0), (EntityObject) subILine).x;
		float rightEdge = leftEdge+desiredLength;
		// At either end of the run the window is widened by the pull back, so segments reaching
		// into the pulled-back area still match.
		if(MathUtilities.isSameFloat(0, offsetIntoSubILine, 0.001f))
		{
			//we are at the start of the run so we can use the parent pull back.
			leftEdge-=subILine.getStartPullBack();
		}
		if(MathUtilities.isSameFloat(subILine.getLength(),offsetIntoSubILine+desiredLength, 0.001f))
		{
			//we are at the end of the run so we can use the parent pull back.
			rightEdge+=subILine.getEndPullBack();
		}
		for(Float key: segmentBucket.keySet())
      {
			PanelSegmentInterface segment = (PanelSegmentInterface) segmentBucket.get(key);

			float offsetForUser = segment.getMoveIntentionOffset();
			// The test point is the key shifted by half the length plus the move offset. Example:
			// key 10, length 24, offset 0 gives 22, which falls in a window of 0 to 24.
			float realStartOfSegment = key + (0.5f*segment.getLength()) + offsetForUser;
         if((leftEdge <= realStartOfSegment) && (rightEdge >= realStartOfSegment) && type.equals(segment.getTypeIndicator()))
			{
				// Returning right after the removal ends the loop, so the for-each iterator is
				// never advanced over a modified map.
				segmentBucket.remove(key);
				return segment;
			}
      }
		return null;
	}
}
