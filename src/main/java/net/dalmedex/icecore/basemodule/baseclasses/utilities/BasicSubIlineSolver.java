/*
 * Builds and places the segments of one sub-line. solve either rebuilds the layout, when the
 * sub-line is modified, or only takes its current segments out of the bucket group. A rebuild runs
 * through validateSegments. It initializes the bucket manager and fills the length left after
 * fixed segments with generated stick lengths, unless stick positions were passed in.
 * setUpFinalSegments then lays segments end to end from x = 0, and the manager is finalized. The
 * difference field is reset at the start of each rebuild and is set only when lengths are
 * generated.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class BasicSubIlineSolver 
{
	/**
	 * Sub-line whose segments, bucket group and bucket manager every call here reads and updates.
	 */
	protected SubILineBaseInterface subILine;
	/**
	 * Value read from the segment lengths generator in the last generation; validateSegments
	 * resets it to 0 first.
	 */
	protected float difference = 0;

	public BasicSubIlineSolver(SubILineBaseInterface subILine)
	{
		this.subILine = subILine;
	}

	
	public void solve(Vector<Float> segmentLengthArray) 
	{
		// An unmodified sub-line gets no new layout; its existing segments are only taken out of
		// the bucket group, the reverse of addToBuckets.
		if (subILine.isModified())
		{
			validateSegments(segmentLengthArray);
		}
		else
		{
			removeSegmentsFromBuckets();
		}
	}
	
	private void removeSegmentsFromBuckets()
	{
		BucketGroup bg = subILine.getBucketGroup();
		if (bg != null)
		{
			for (SegmentBase segment : subILine.getSegments()) 
			{
				bg.removeFromBuckets(segment);
			}
		}
		else
		{
			System.err.println("Cannot remove segments properly because BucketGroup is not available!");
		}
	}

	/**
	 * Primary method to create the new wall segments and assign them to the SubWall
	 * @param segmentLengthArray predefined stick positions, or null to generate them
	 */
	protected void validateSegments(Vector<Float> segmentLengthArray)
	{// do this so any subclass of SubWallBase can use the validation
		// Cleared so a run that uses passed-in sticks does not report the previous run's
		// difference.
		difference = 0;
		subILine.handleRemainder();// shouldn't be in solver
		SubILineBucketManager bucketManager = subILine.getBucketManager();
		Vector<Float> newWallsticksSet = null;
		if (bucketManager != null)
		{
			bucketManager.initializeManager();
			
			// Length still free for generated segments, e.g. a 120 long sub-line with 30 of fixed
			// segments leaves 90.
			float remainingLength = subILine.getLength() - bucketManager.getTotalLengthOfFixed();
			
			// Lengths are generated only when no positions are given; otherwise newWallsticksSet
			// stays null and setUpFinalSegments takes its future-sticks branch.
			if (segmentLengthArray == null)
			{
				
				ILineInterface parent = subILine.getMyParentILine();
				if (parent != null && 
						!subILine.isBlank())
				{
					// Blank sub-lines do not push their auto-fix controller to the parent line.
					parent.setAutoFixController(subILine.getAutoFixController());
				}
				newWallsticksSet = generateSegmentLenghtArray(remainingLength, bucketManager.getFixBucket());
			}
			setUpFinalSegments(bucketManager, newWallsticksSet, segmentLengthArray);
			
			bucketManager.finalizeManager();
		}
		else
		{
			System.err.println("CANNOT validate segments. Bucketgroup is not found!");
		}
	}
	
	/**
	 * Gets a generator from the sub-line, which must be a BasicSubIlineBase or the cast throws,
	 * and asks it for lengths filling the given length. The load counts as complete when the
	 * fixing bucket is empty, and the generator's difference is stored as a side effect.
	 */
	public Vector<Float> generateSegmentLenghtArray(float remainingLengthToFillIn, SegmentSolveBucket fixingSegmentSolveBucket) {
		
		Vector<Float> lengthArray = null;
		boolean isTheLoadComplete = (fixingSegmentSolveBucket.size() == 0);
		BasicSubIlineBase bsilb = ((BasicSubIlineBase) subILine);
		SegmentLengthsGenerator segLengths = bsilb.getSegmentLengthsGenerator(isTheLoadComplete);
		lengthArray = segLengths.getSegmentLengths(remainingLengthToFillIn);
		difference = segLengths.getDiffence();
		
		return lengthArray;
	}

	
	/**
	 * Lays segments end to end from x = 0 with zero rotation and y = 0, numbering them in
	 * placement order. With sticksSet it walks generated stick lengths, otherwise it walks the
	 * absolute positions in futureSticksSet; with both null nothing is placed.
	 */
	@SuppressWarnings("unchecked")
	protected void setUpFinalSegments(SubILineBucketManager bucketManager, Vector<Float> sticksSet, Vector<Float> futureSticksSet) 
	{
		int assemblyIndex = 0;

		float currentPoint = 0.0f;
		if (sticksSet != null) {
			// The loop ends only once the manager has no fix segment left and sticksSet is empty;
			// this method never removes from either, so progress depends on findNextSegment.
			while (bucketManager.hasFixSegment() || sticksSet.size() > 0) {
				// Stays 0 once sticksSet is empty while fix segments remain.
				float stickDistance = 0f;

				SegmentBase newSegment = null;
				// get a new fixing segment
				if (sticksSet.size() > 0) {
					stickDistance = sticksSet.get(0);
				}
				newSegment = bucketManager.findNextSegment(stickDistance, currentPoint, sticksSet);
				if (newSegment != null) {
					subILine.addToTree((EntityObject) newSegment);

					newSegment.setRotationVector(0f, 0f, 0f);
					newSegment.setBasePoint(currentPoint, 0f, 0f);// reposition immediately, with y set to 0
					newSegment.setAssemblyIndex(assemblyIndex++);
					// Advances by the untrimmed length.
					currentPoint += newSegment.getLength();
					// trim a segment that runs past the end of the line
					float overhangDist = (newSegment.getBasePoint3f().x + newSegment.getLength() - subILine.getLength());
					// Example: line length 100, segment placed at 90 with length 15 gives overhang
					// 5, so its X dimension drops to 10.
					if (overhangDist > 0f) {
						newSegment.setXDimension(newSegment.getXDimension() - overhangDist);
					}

				} else {
					// With no segment returned, the position jumps over the first stick length
					// without placing anything.
					currentPoint += sticksSet.firstElement();
				}

			}// end while
		} else if (futureSticksSet != null) {
			// Extra stick points for off-module segments are inserted first so the stepping below
			// also stops at them.
			addOffModuleRightSnappedSegmentsSticks(futureSticksSet, bucketManager.getFixBucket(), subILine.getBucketGroup());
			do {
				// Distance to the next stick ahead of currentPoint.
				float stickDistance = calculateStickDistance(currentPoint, futureSticksSet, bucketManager);

				SegmentBase newSegment = null;
				// get a new fixing segment
				newSegment = bucketManager.findNextSegment(stickDistance, currentPoint, null);

				if (newSegment != null) {
					// Only non-blank segments that want to be on module are resized to end on a
					// stick.
					if (!newSegment.isBlank() && newSegment.wantsToBeOnModule()) {
						adjustSegmentLengthToBeOnModule(currentPoint, newSegment, futureSticksSet);
					}
					subILine.addToTree((EntityObject) newSegment);
					newSegment.setRotationVector(0f, 0f, 0f);
					newSegment.setBasePoint(currentPoint, 0f, 0f);// reposition immediately, with y set to 0
					newSegment.setAssemblyIndex(assemblyIndex++);
					currentPoint += newSegment.getLength();

					// trim a segment that runs past the end of the line
					float overhangDist = (newSegment.getBasePoint3f().x + newSegment.getLength() - subILine.getLength());
					// Here overhangs up to 0.1 are tolerated, and the trim goes through
					// setLengthFromSubILineSolve rather than the X dimension.
					if (overhangDist > .1f) {
						newSegment.setLengthFromSubILineSolve((newSegment.getLength() - overhangDist));
					}
				} else {
					// With no segment, skip to the next stick, or 1000 ahead when no stick lies
					// beyond currentPoint.
					currentPoint += stickDistance;
				}

			} while (futureSticksSet.size() > 0 && currentPoint < futureSticksSet.get(futureSticksSet.size() - 1) - .01f);
		}

	}

	private boolean divideOnDesireableBreaks(SegmentBase newSegment, Vector<Float> futureSticksSet) 
	{// <-- don't really need this since non-modif don't break at sticks anyway..
		return false;
	}

	/**
	 * Example: currentPoint 10, length 15, sticks [12, 24, 36]: end 25 snaps to 24 (sticks at or
	 * below 11 are ignored), and since 24 > 12 the length becomes 14. A snap within 2 of the start
	 * leaves the length alone.
	 */
	protected void adjustSegmentLengthToBeOnModule(float currentPoint, SegmentBase newSegment, Vector<Float> futureSticksSet) 
	{
		float segmentEndPoint = currentPoint + newSegment.getLength();
		float endSnap = findClosest(segmentEndPoint, currentPoint + 1, futureSticksSet);
		if (endSnap > currentPoint + 2) {
			newSegment.setLengthFromSubILineSolve(endSnap - currentPoint);
		}
	}

	/**
	 * Smallest gap to a stick more than 0.01 ahead; e.g. currentPoint 12 with sticks [12, 24, 36]
	 * gives 12. With no stick ahead, the result is 1000.
	 */
	protected float calculateStickDistance(float currentPoint, Vector<Float> futureSticksSet, SubILineBucketManager bucketManager) 
	{
		float stickDistance;
		stickDistance = 1000;
		// start woth (1000) this so it will always be > than parts list because could change before null check..
		for (Float element : futureSticksSet)
		{
			float diff = element - currentPoint;
			if (diff > .01f && diff < stickDistance) {
				stickDistance = diff;
			}
		}

		return stickDistance;
	}

	@SuppressWarnings("unchecked")
	protected void addOffModuleRightSnappedSegmentsSticks(Vector<Float> futureSticksSet, TreeMap<Float, SegmentBase> fixBucket, BucketGroup bucketGroup) 
	{// add the off module segments that want to right snap, working from right to left (keys are negated)
		TreeMap<Float, SegmentBase> offModuleSegments = new TreeMap<Float, SegmentBase>();
		for (Float aStickDistance : fixBucket.keySet()) 
		{
			SegmentBase possibleSegment = fixBucket.get(aStickDistance);
			if (!possibleSegment.wantsToBeOnModule()) {
				offModuleSegments.put(-aStickDistance, possibleSegment);
			}
		}
		for (Float offModuleStickPoint : offModuleSegments.keySet()) 
		{
			Point3f segmentWithoutDimensionsLocation = new Point3f();
			// Sub-line origin in bucket owner space; subtracting its x turns a bucket position
			// into a sub-line position, e.g. key 50 with the origin at 30 gives 20.
			Point3f out = bucketGroup.convertToBucketOwnerSpace(segmentWithoutDimensionsLocation, (EntityObject) subILine);
			addOffModuleStick(-offModuleStickPoint - out.x, offModuleSegments.get(offModuleStickPoint), futureSticksSet);
		}
	}

	/**
	 * In off-module mode the stick goes to the nearest 6-inch stick. Otherwise, if the segment end
	 * is nearer a stick than its start is, the stick goes where a right-snapped start would be:
	 * currentPoint 20, length 14 and sticks [12, 24, 36] give end 34 snapping to 36 (off by 2)
	 * against start 24 (off by 4), so 22 is added. When the start is nearer, newStickLocation
	 * keeps 0.
	 */
	private void addOffModuleStick(float currentPoint, SegmentBase newSegment, Vector<Float> futureSticksSet) 
	{
		float segmentEndPoint = 0;
		float newStickLocation = 0;

		boolean doOffModule = subILine.doOffModule();
		
		if (doOffModule) {
			newStickLocation = findClosest(currentPoint, 0, get6inchSticks());
		} else {
			float segmentLength = newSegment.getDesiredSegmentLength();

			segmentEndPoint = currentPoint + segmentLength;// find the closest stick point, then size the offModule to there
			float snappedStart = findClosest(currentPoint, 0, futureSticksSet);
			float snappedEnd = findClosest(segmentEndPoint, currentPoint + 1, futureSticksSet);
			if (Math.abs(segmentEndPoint - snappedEnd) < Math.abs(currentPoint - snappedStart)) {
				newStickLocation = snappedEnd - segmentLength;
			}
		}
		addNewStickLocation(newStickLocation, futureSticksSet);
	}

	/**
	 * Multiples of 6 below length minus 0.1, then the length itself: length 20 gives [6, 12, 18,
	 * 20]; length 18 gives [6, 12, 18] since 18 is not below 17.9.
	 */
	private Vector<Float> get6inchSticks() 
	{
		Vector<Float> sticks = new Vector<Float>();
		float sixInchSizeInInches = 6.0f;
		for (float i = sixInchSizeInInches; i < subILine.getLength() - .1f; i += sixInchSizeInInches) {
			sticks.add(i);
		}
		sticks.add(subILine.getLength());
		return sticks;
	}

	/**
	 * Keeps the list sorted: 18 into [12, 24, 36] stops at 24 and lands at index 1. A value within
	 * 0.1 of an existing stick is dropped; a value past all sticks is appended.
	 */
	private void addNewStickLocation(float newStickLocation, Vector<Float> futureSticksSet) 
	{
		int counter = 0;
		for (Float aStick : futureSticksSet)
		{
			if (MathUtilities.isSameFloat(newStickLocation, aStick, .1f))
			{// don't duplicate sticks
				return;
			}
			if (newStickLocation < aStick) 
			{
				break;
			}
			counter++;
		}
		// insert at the favored one counter (could be at end, so may be lenght at + 1
		futureSticksSet.insertElementAt(newStickLocation, counter);
	}

	/**
	 * Returns the value nearest locationToMatch among those above lowerLimit - 0.01, keeping the
	 * first on ties; with none qualifying it returns lowerLimit. Example: 20 with limit 13 over
	 * [12, 18, 24] gives 18.
	 */
	private static float findClosest(float locationToMatch, float lowerLimit, Collection<Float> firstCollection) 
	{
		Float closest = null;
		for (Float aStickPoint : firstCollection)
		{
			if (aStickPoint > lowerLimit - .01f) 
			{// <--- this isn't right... 0-20 and 20-32 both collide at 20.  Don't use - .01f
				float ultaDiff = Math.abs(locationToMatch - aStickPoint);
				if (closest == null || ultaDiff < Math.abs(locationToMatch - closest)) 
				{
					closest = aStickPoint;
				}
			}

		}
		if (closest == null) 
		{
			return lowerLimit;
		}
		return closest;
	}

	/**
	 * Puts every current segment of the sub-line into the bucket group, which sorts each by its
	 * own flags.
	 */
	public void addToBuckets()
	{
		BucketGroup bg = subILine.getBucketGroup();
		if (bg != null)
		{
			for (SegmentBase segment : subILine.getSegments()) {
				bg.addToBuckets(segment);
			}
		}
		else
		{
			System.err.println("Can't add to buckets. BucketGroup is not available!");
		}
	}
	
	public float getDifference()
	{
		return difference;
	}
	
	public void setDifference(float difference)
	{
		this.difference = difference;
	}
}
