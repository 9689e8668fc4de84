package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.RemainderBias;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

/**
 * Hands out segments for one SubILine solve from the shared bucket group. The order is the fixed
 * segments first, then modified, unmodified and blank segments, then a new segment from the
 * SubILine.
 */
public class SubILineBucketManager {
	protected BucketGroup bucketGroup;
	protected SubILineBaseInterface subILine;
	//This should only contain fixed or non modified segments. Pay attention when adding.
	protected SegmentSolveBucket fixedSegmentsForSubILine = new SegmentSolveBucket();
	//Blank segments handed out during the current solve, keyed by bucket position, with the length they were given.
	private Map<Float, Float> givenBlankSegments = null;
		
	/**
	 * Fixed segments are collected straight away, so bucketGroup must already hold its fixed and
	 * modified segments.
	 */
	public SubILineBucketManager(SubILineBaseInterface subILine,
			BucketGroup bucketGroup) {
		
		this.bucketGroup = bucketGroup;
		this.subILine = subILine;
		collectSegmentsForSubILine();
		
	}
	
	public float getTotalLengthOfFixed() {
		return fixedSegmentsForSubILine.getTotalLengthOfFixed();
	}
	
	public SegmentSolveBucket getFixBucket() {
		return fixedSegmentsForSubILine;
	}
	
	/**
	 * Destroys only the fixed segments still in the bucket. Segments already taken by
	 * useFixedSegment are no longer in it and are left alone.
	 */
	public void cleanFixedSegments() {
		for(Float key: fixedSegmentsForSubILine.keySet()) {
			SegmentBase segment = fixedSegmentsForSubILine.get(key);
			segment.destroy();
		}
		fixedSegmentsForSubILine.clear();
	}
	
	/**
	 * Return a fixed segment for use in the SubILine solve. The segment returned will be removed from the bucket.
	 * @param requestedLength The requested length of the segment.
	 * @param position The position of the segment in the SubILine.
	 * @return the first fixed segment, or null if it should not be used yet.
	 */
	public SegmentBase useFixedSegment(float requestedLength, float position) {
		return useFixedSegment(requestedLength, position, null);
	}
	/**
	 * Return a fixed segment for use in the SubILine solve. The segment returned will be removed from the bucket.
	 * @param requestedLength The requested length of the segment.
	 * @param position The position of the segment in the SubILine.
	 * @param futureLengths The lengths still to be requested; when empty the fixed segment is always used.
	 * @return the first fixed segment, or null if it should not be used yet.
	 */
	public SegmentBase useFixedSegment(float requestedLength, float position, Vector<Float> futureLengths) {
		// Expects a non-empty fixed bucket; findNextSegment checks the size before calling.
		Float key = fixedSegmentsForSubILine.firstKey();
		SegmentBase segment = fixedSegmentsForSubILine.get(key);
		float keyPosition = key;
		float moveIntentionOffset = segment.getMoveIntentionOffset();
		// The SubILine origin converted to owner space gives its offset, so position can be
		// compared with the owner-space keys.
		Point3f p = new Point3f();
		p = bucketGroup.convertToBucketOwnerSpace(p, (EntityObject) subILine);
		float xMargin = p.x;
		float ownerPosition = position + xMargin;
		// Half the requested length marks the middle of the requested slot. E.g. margin 10,
		// position 0, length 48: the fixed segment is used when key + offset < 34.
		float futureAvgLength = requestedLength * .5f;
		//Use the fixed segment once its position lies before the middle of the requested segment
		if((keyPosition + moveIntentionOffset < ownerPosition + futureAvgLength) ||
				(futureLengths != null && futureLengths.size() == 0)) {
			fixedSegmentsForSubILine.remove(key);
			// A fixed segment keeps its own desired length, not requestedLength.
			segment.setLengthFromSubILineSolve(segment.getDesiredSegmentLength());
			return segment;
		}
			
		// Null means this slot gets a desired segment and the fixed segment waits for a later
		// request.
		return null;
	}
	protected void collectSegmentsForSubILine() {
		fixedSegmentsForSubILine.clear();
		fixedSegmentsForSubILine.collectSegments(subILine, bucketGroup.getFixedSegments());
		// filterForLength only runs when there is something to filter.
		if(fixedSegmentsForSubILine.size() > 0) {
			fixedSegmentsForSubILine.filterForLength(subILine.getLength(), bucketGroup.getModifiedSegments(), subILine.getMinimumSegmentSizeForSubILineSolve(), RemainderBias.START.equals(subILine.getRemainderBias()), subILine);
		}
	}
	
	/**
	 * Returns SegmentBase object to be used for subILine solve. 
	 * This checks the fixed bucket first then calls useDesiredSegment().
	 * It removes the searched for segment from the correct bucket.
	 * @param requestedLength The length of the segment requested
	 * @param position The position of the segment in the SubILine
	 * @param futureLengths The lengths still to be requested
	 * @return SegmentBase object to be used for subILine solve. 
	 */
	public SegmentBase findNextSegment(float requestedLength, float position, Vector<Float> futureLengths) {
		SegmentBase sb = null;
		
		//First check the fixed bucket. If nothing is found continue.
		if(fixedSegmentsForSubILine.size() > 0) {
			sb = useFixedSegment(requestedLength, position, futureLengths);
		}
		
		// Only a desired segment uses up an entry of futureLengths (the head). Taking a fixed
		// segment leaves the list unchanged.
		if(sb == null) {
			sb = useDesiredSegment(requestedLength, position);
			if (futureLengths != null)
				futureLengths.remove(0);
		}
		
		return sb;
	}
	
	/**
	 * This checks the modified bucket, then unmodified bucket, then blank bucket, then asks the SubILine for a new segment.
	 *    the blank segments may be used by multiple ILines and be reused, the other buckets will not be reused in this way
	 * @param requestedLength The length of the segment requested
	 * @param position The position of the segment in the SubILine
	 * @return a SegmentBase object to use for this segment in the SubILine solve
	 */
	public SegmentBase useDesiredSegment(float requestedLength, float position) {
		BasicSegmentBucket modifiedSegments = bucketGroup.getModifiedSegments();
		BasicSegmentBucket unModifiedSegments = bucketGroup.getUnModifiedSegments();
		BasicSegmentBucket blankSegments = bucketGroup.getBlankSegments();
		
		SegmentBase sb = useNonFixedSegment(modifiedSegments, requestedLength, position);
		
		// Modified segments keep their dimensions. Unmodified, blank and new segments are reset
		// from the SubILine, and only their length is reset when their height is hardcoded.
		if(sb == null) {
			sb = useNonFixedSegment(unModifiedSegments, requestedLength, position);
			
			if(sb == null) {
				sb = useBlankSegment(blankSegments, requestedLength, position);
				
				if(sb == null) {
					sb = subILine.getNewSegmentForSubILineSolve(position);
				}
			}
			
			if (sb != null) {
				if(sb.isHeightHardcoded()) {
					sb.resetLengthFromSubILine(subILine);
				} else {
					sb.resetDimensionsFromSubILine(subILine);
				}
			}
		}
		
		if (sb != null) {
			// Every segment returned from here ends up with requestedLength.
			sb.setLengthFromSubILineSolve(requestedLength);
		}
		
		return sb;
	}
	
	/**
	 * Takes the first segment whose centre (key + half length + move offset) lies within the
	 * requested span in owner space, and removes it from the bucket.
	 */
	protected SegmentBase useNonFixedSegment(BasicSegmentBucket uBucket, float requestedLength, float position) {
		float minPoint = bucketGroup.convertToBucketOwnerSpace(new Point3f(position, 0, 0), (EntityObject) subILine).x;
		float maxPoint = minPoint + requestedLength;

		// The first slot (position 0) is widened by the start pull-back only when the pull-back is
		// positive; zero or negative values leave minPoint as it is.
		if (MathUtilities.isSameFloat(0, position, .001f) && minPoint - subILine.getStartPullBack() < minPoint) {
			minPoint -= subILine.getStartPullBack();
		}

		// Likewise the last slot (end equals the SubILine length within .001) is widened only by a
		// positive end pull-back.
		if (MathUtilities.isSameFloat(subILine.getLength(), position + requestedLength, .001f) && maxPoint + subILine.getEndPullBack() > maxPoint) {
			maxPoint += subILine.getEndPullBack();
		}
		
		float iskey = 0;
		SegmentBase sb = null;
		
		//Look for a match. Remove segment from the bucket if found.
		for(Float key: uBucket.keySet()) {
			SegmentBase mSegment = uBucket.get(key);
			
			float segmentCenter = key + (.5f * mSegment.getLength()) + mSegment.getMoveIntentionOffset();
			
			if(minPoint <= segmentCenter && maxPoint >= segmentCenter) {
				// The loop breaks right after the removal, so it never continues over the changed
				// key set.
				uBucket.remove(key);
				iskey = key;
				sb = mSegment;
				break;
			}
		}
		
		//If we have found a match, return it. Otherwise return null.
		if(sb != null) { 
			if(sb instanceof WorksurfaceSegment) {
				float segmentEndPosition = iskey + sb.getLength();

				//put the part beyond the requested span back into the bucket
				if (segmentEndPosition - maxPoint > 15) {
					SegmentBase redundxAdtl = (SegmentBase) sb.clone();
					redundxAdtl.setXDimension(segmentEndPosition - maxPoint);
					uBucket.put(maxPoint, redundxAdtl);
				}
			}
			return sb;
		} else {
			return null;
		}
	}
	
	/**
	 * Blank segments stay in the bucket and can serve several requests. Here the pull-back is
	 * applied at the ends whatever its sign.
	 */
	protected SegmentBase useBlankSegment(BasicSegmentBucket uBucket, float requestedLength, float position) {
		//TODO Think about if we need to add something like the code i added above with the redundant segment.
		float minPoint = bucketGroup.convertToBucketOwnerSpace(new Point3f(position, 0, 0), (EntityObject) subILine).x;
		float maxPoint = minPoint + requestedLength;

		if(MathUtilities.isSameFloat(0, position, .001f)) {
			minPoint -= subILine.getStartPullBack();
		}
		
		if(MathUtilities.isSameFloat(subILine.getLength(), position + requestedLength, .001f)) {
			maxPoint += subILine.getEndPullBack();
		}
			
		// Only x matters; both boxes are 1 high at y 0.
		Rectangle2D blankSegmentBox = new Rectangle2D.Float(minPoint, 0, (maxPoint - minPoint), 1);
		
		//Look for a blank segment overlapping the requested span.
		for(Float key: uBucket.keySet()) {
			SegmentBase mSegment = uBucket.get(key);
			
			//A blank segment already handed out keeps the length it was given
			float blankLength = mSegment.getLength();
			if(givenBlankSegments != null) {
				Float givenLength = givenBlankSegments.get(key);
				if(givenLength != null) {
					blankLength = givenLength.floatValue();
				}
			}
			
			// The start is moved by .01 while the end stays at key + blankLength, so a blank
			// starting within .01 of the requested end does not count as overlapping.
			Rectangle2D testUBucket = new Rectangle2D.Float(key + .01f, 0, blankLength - .01f, 1);
			//compare to the blank segment segment
			if(blankSegmentBox.intersects(testUBucket)) {
				if(givenBlankSegments == null)
					givenBlankSegments = new HashMap<Float, Float>();
				// The first request gets the bucket instance and records its length at that
				// moment. Later requests get clones. The recorded length keeps overlap tests
				// stable after the solve changes the instance's length.
				if(givenBlankSegments.containsKey(key)) {
					return (SegmentBase)mSegment.clone();
				} else {
					givenBlankSegments.put(key, blankLength);
					return mSegment;
				}
			}
			
		}
		return null;
	}
	
	public boolean hasFixSegment() {
		return fixedSegmentsForSubILine.size() > 0;
	}
	
	//prepare for the solve
	public void initializeManager() { 
		if(givenBlankSegments != null) {
			givenBlankSegments.clear();
		}
	}
	
	public void finalizeManager() {
		removeGivenBlankSegments();
	}
	
	/**
	 * Removes every blank handed out in this solve from the shared blank bucket. The record itself
	 * is cleared later, by initializeManager.
	 */
	private void removeGivenBlankSegments() {
		BasicSegmentBucket blankSegments = bucketGroup.getBlankSegments();
		if(blankSegments != null && givenBlankSegments != null) {
			for(Float key: givenBlankSegments.keySet()) {
				blankSegments.remove(key);
			}
		}
	}

	/**
	 * Debug output to stderr only.
	 */
	public void printFixedBucket() {
		System.err.println("--- Print SubILine Manager fixed bucket: " + hashCode());
		
		System.err.println("\t number of segments: " + fixedSegmentsForSubILine.keySet().size());
		
		for(Float key: fixedSegmentsForSubILine.keySet()) {
			SegmentBase mSegment = fixedSegmentsForSubILine.get(key);
			System.err.println("\t\t " + mSegment.hashCode() + " at : " + key);
		}
		
		System.err.println("--- end Print SubILine Manager fixed bucket:");
	}
	
	public void printBucket() {
		bucketGroup.printBucket();
		printFixedBucket();
	}
}
