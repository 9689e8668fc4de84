/*
 * Sorts a bucket owner's segments into four buckets (blank, fixed, modified, unmodified) keyed by
 * each segment's x position in the owner's bucket space. Segments enter through addToBuckets,
 * which picks the bucket from the segment's flags, or through merge, which can first mirror a
 * segment's base point. cleanBuckets destroys what each bucket hands back as doomed and then
 * empties all four. Other methods shift keys, drop blanks that overlap real segments, or fill the
 * whole owner length with blank copies.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import lombok.SneakyThrows;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.BucketOwnerInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;

public class BucketGroup
{

	private BasicSegmentBucket fixedSegments = new BasicSegmentBucket(BucketID.FixedBucket); // hold the segments that are set in stone in the segment assembly
	private BasicSegmentBucket modifiedSegments = new BasicSegmentBucket(BucketID.ModifiedBucket); // hold segments that have been modified by the user
	private BasicSegmentBucket unModifiedSegments = new BasicSegmentBucket(BucketID.UnModifiedBucket); // hold segments that haven't been modified
	/**
	 * Holds blank segments; blankness is checked first, so addToBuckets never puts a blank in
	 * another bucket.
	 */
	private BasicSegmentBucket blankSegments = new BasicSegmentBucket(BucketID.BlankBucket);

	/**
	 * Supplies the length for blank filling and range checks, and the entity whose space keys are
	 * measured in.
	 */
	private BucketOwnerInterface owner;
	/**
	 * Added to every key and used as the lower bound in isInNewArea.
	 */
	private float startOffset = 0;
	/**
	 * Margin kept at the owner's far end in isInNewArea.
	 */
	private float endOffset = 0;

	public BucketGroup(BucketOwnerInterface owner)
	{
		this.owner = owner;
	}

	public void addToBuckets(SegmentBase incomingSegment)
	{
		// Set on every incoming segment, whichever bucket it lands in.
		incomingSegment.setDestroyReason("Segment is outside AbstractSubWall range");

		// Order decides overlaps: blank beats length-hardcoded, which beats style-hardcoded or
		// user-edited; anything else is unmodified.
		if (incomingSegment.isBlank())
		{
			addToBlankSegmentsBucket(incomingSegment);
		}
		else if (incomingSegment.isLengthHardcoded())
		{
			addToFixedSegmentsBucket(incomingSegment);
		}
		else if ((incomingSegment.isStyleHardcoded() || incomingSegment.isEditedByUser()))
		{// has it been modified
			addToModifiedSegmentsBucket(incomingSegment);
		}
		else
		{
			addToUnModifiedSegmentsBucket(incomingSegment);
		}

	}

	private void addToFixedSegmentsBucket(SegmentBase incomingSegment)
	{
		// The key is the segment origin converted into the space of the owner's conversion entity,
		// plus startOffset.
		Point3f posInSubWallbucket = MathUtilities.convertSpaces(new Point3f(0, 0, 0), (TransformableEntity) incomingSegment, owner.getEntityForBucketSpaceConversion());
		fixedSegments.put(new Float(posInSubWallbucket.x + startOffset), incomingSegment);

	}

	private void addToModifiedSegmentsBucket(SegmentBase incomingSegment)
	{
		Point3f posInSubWallbucket = MathUtilities.convertSpaces(new Point3f(0, 0, 0), (TransformableEntity) incomingSegment, owner.getEntityForBucketSpaceConversion());
		modifiedSegments.put(new Float(posInSubWallbucket.x + startOffset), incomingSegment);

	}

	private void addToUnModifiedSegmentsBucket(SegmentBase incomingSegment)
	{
		Point3f posInSubWallbucket = MathUtilities.convertSpaces(new Point3f(0, 0, 0), (TransformableEntity) incomingSegment, owner.getEntityForBucketSpaceConversion());
		unModifiedSegments.put(new Float(posInSubWallbucket.x + startOffset), incomingSegment);
	}

	private void addToBlankSegmentsBucket(SegmentBase incomingSegment)
	{
		Point3f posInSubWallbucket = MathUtilities.convertSpaces(new Point3f(0, 0, 0), (TransformableEntity) incomingSegment, owner.getEntityForBucketSpaceConversion());
		blankSegments.put(new Float(posInSubWallbucket.x + startOffset), incomingSegment);
	}

	public void cleanBuckets()
	{

		// All doomed sets are gathered before any destroy, and clearAllSegmentBuckets then empties
		// every bucket, including segments that were not destroyed.
		Collection<SegmentBase> fixedSegmentsToDestroy = getSegmentsToDestroy(fixedSegments);
		Collection<SegmentBase> modifiedSegmentsToDestroy = getSegmentsToDestroy(modifiedSegments);
		Collection<SegmentBase> unModifiedSegmentsToDestroy = getSegmentsToDestroy(unModifiedSegments);
		Collection<SegmentBase> blankSegmentsToDestroy = getSegmentsToDestroy(blankSegments);
		emptyBuckets(fixedSegmentsToDestroy, modifiedSegmentsToDestroy, unModifiedSegmentsToDestroy, blankSegmentsToDestroy);
	}

	protected void clearAllSegmentBuckets()
	{
		fixedSegments.clear();
		modifiedSegments.clear();
		unModifiedSegments.clear();
		blankSegments.clear();
	}

	protected void destroySegments(Collection<SegmentBase> valuesSet)
	{
		for (SegmentBase aSegment : valuesSet)
		{
			aSegment.destroy();
		}
	}

	public BasicSegmentBucket getFixedSegments()
	{
		return fixedSegments;
	}

	public BasicSegmentBucket getUnModifiedSegments()
	{
		return unModifiedSegments;
	}

	public BasicSegmentBucket getBlankSegments()
	{
		return blankSegments;
	}

	public BasicSegmentBucket getModifiedSegments()
	{
		return modifiedSegments;
	}

	/**
	 * Tried on all four buckets since the caller need not know which one holds the segment.
	 */
	public void removeFromBuckets(SegmentBase segmentDead)
	{
		fixedSegments.removeSegment(segmentDead);
		modifiedSegments.removeSegment(segmentDead);
		unModifiedSegments.removeSegment(segmentDead);
		blankSegments.removeSegment(segmentDead);
	}

	private Collection<SegmentBase> getSegmentsToDestroy(BasicSegmentBucket bucketToEmpty)
	{
		return bucketToEmpty.getSegmentsToDestroy();
	}

	protected void emptyBuckets(Collection<SegmentBase> fixedSegmentsToDestroy, Collection<SegmentBase> modifiedSegmentsToDestroy, Collection<SegmentBase> unModifiedSegmentsToDestroy, Collection<SegmentBase> blankSegmentsToDestroy)
	{
		destroySegments(fixedSegmentsToDestroy);
		destroySegments(modifiedSegmentsToDestroy);
		destroySegments(unModifiedSegmentsToDestroy);
		destroySegments(blankSegmentsToDestroy);

		clearAllSegmentBuckets();
	}

	public void setStartOffset(float startOffsetForBuckets)
	{
		// the start offset is not applied; buckets keep a start offset of zero
	}

	public void setEndOffset(float endOffsetForBuckets)
	{
		endOffset = endOffsetForBuckets;
	}

	public BucketOwnerInterface getOwner()
	{
		return owner;
	}

	public Point3f convertToBucketOwnerSpace(Point3f localPoint, EntityObject sourceEntity)
	{
		// Unlike the add methods, this converts into the owner's own space rather than
		// getEntityForBucketSpaceConversion.
		Point3f posInSubWallbucketResult = MathUtilities.convertSpaces(localPoint, sourceEntity, (EntityObject) owner);
		return posInSubWallbucketResult;
	}

	public boolean isInNewArea(Point3f localPoint, EntityObject sourceEntity)
	{
		Point3f local = convertToBucketOwnerSpace(localPoint, sourceEntity);
		// Example: owner length 100, endOffset 10 and startOffset 0: x below 0.001 or above 89.999
		// counts as new area.
		if (local.x < startOffset + .001f || local.x > owner.getLength() - (endOffset + .001f))
		{
			return true;
		}
		return false;
	}

	public boolean isOffsetCleaned()
	{
		// True only when both offsets are within 0.001 of zero.
		return MathUtilities.isSameFloat(startOffset, 0, .001f) && MathUtilities.isSameFloat(endOffset, 0f, .001f);
	}

	/**
	 * Debug dump of all four buckets to standard error.
	 */
	public void printBucket()
	{
		System.err.println("----------- print bucket : " + this.hashCode());
		System.err.println(" bucket.startoffset = " + startOffset);
		System.err.println(" -- fixed bucket: ");
		printBucket(fixedSegments);
		System.err.println(" -- modified bucket: ");
		printBucket(modifiedSegments);
		System.err.println(" -- ");
		System.err.println(" -- unmodified bucket: ");
		printBucket(unModifiedSegments);
		System.err.println(" -- ");
		System.err.println(" -- blank bucket: ");
		printBucket(blankSegments);
		System.err.println(" -- ");
		System.err.println("----------- ----------- ");

	}

	public void printBucket(BasicSegmentBucket bucketToPrint)
	{
		for (Float localX : bucketToPrint.keySet())
		{
			SegmentBase aSegment = bucketToPrint.get(localX);
			System.err.println(localX + " : segment " + aSegment.hashCode() + " len = " + aSegment.getLength());
		}
	}

	public void shiftSegmentsToTheRight(float shiftSize)
	{
		fixedSegments.shiftSegmentsToTheRight(shiftSize);
		modifiedSegments.shiftSegmentsToTheRight(shiftSize);
		unModifiedSegments.shiftSegmentsToTheRight(shiftSize);
		blankSegments.shiftSegmentsToTheRight(shiftSize);
	}

	/**
	 * Pulls segments from the other group's four buckets; addToBuckets reclassifies each by its
	 * flags, so a segment may land in a different bucket than in the source.
	 */
	public void merge(BucketGroup bucketToAdd, boolean invertLeftToRight)
	{
		merge(bucketToAdd.getFixedSegments(), invertLeftToRight);
		merge(bucketToAdd.getModifiedSegments(), invertLeftToRight);
		merge(bucketToAdd.getUnModifiedSegments(), invertLeftToRight);
		merge(bucketToAdd.getBlankSegments(), invertLeftToRight);
	}

	public void merge(BasicSegmentBucket segmentBucketToAdd, boolean invertLeftToRight)
	{
		for (SegmentBase segmentToAdd : segmentBucketToAdd.values())
		{
			if (invertLeftToRight)
			{
				Point3f newBasePoint = new Point3f(segmentToAdd.getBasePoint3f());

				// same rotation as the owner: minus xdim, otherwise plus xdim
				if (MathUtilities.isSameFloat(
						MathUtilities.normalizeRotation(owner.getEntityForBucketSpaceConversion().getRotationWorldSpace()),
						MathUtilities.normalizeRotation(segmentToAdd.getRotationWorldSpace()), .001f))
				{
					// Example: base x 40 and X dimension 10 gives 30 when the rotation matches the
					// owner's, 50 otherwise.
					newBasePoint.x -= segmentToAdd.getXDimension();
				}
				else
				{
					newBasePoint.x += segmentToAdd.getXDimension();
				}
				segmentToAdd.setBasePoint(newBasePoint);
				// Called before addToBuckets, which keys the segment by its moved position.
				segmentToAdd.calculate();// changing the base gets the rest..
			}
			addToBuckets(segmentToAdd);
		}
	}

	public void cleanupOverlappingBlanks()
	{
		// Keys are gathered first and removed afterwards, so the bucket is not changed while its
		// key set is being walked.
		Vector<Float> keysToRemove = new Vector<Float>();

		for (Float localX : blankSegments.keySet())
		{
			SegmentBase aSegment = blankSegments.get(localX);
			// A blank is dropped when containsArea reports its key and length overlapping any
			// fixed, modified or unmodified segment.
			if (fixedSegments.containsArea(localX, aSegment.getLength(), true) || modifiedSegments.containsArea(localX, aSegment.getLength(), false) || unModifiedSegments.containsArea(localX, aSegment.getLength(), false))
			{
				keysToRemove.add(localX);
			}
		}
		for (Float objectToRemoveKey : keysToRemove)
		{
			SegmentBase segmentToRemove = blankSegments.remove(objectToRemoveKey);
			if (segmentToRemove != null)
			{
				segmentToRemove.destroy();
			}
		}
	}

	/**
	 * SneakyThrows lets a checked exception from clone leave without a throws clause.
	 */
	@SneakyThrows
	public void stuffWithBlanks(SegmentBase blankSegment)
	{
		// Example: owner length 30 with a blank of length 12 fills keys 0, 12 and 24; 36 is not
		// below 29.99, so the loop stops. The first entry is the passed segment and each later one
		// a clone, with only the keys carrying positions. The blank length must be positive for
		// the loop to advance.
		float lengthToBeFilled = owner.getLength();
		float currentStartPosition = 0f;
		float segmentLength = blankSegment.getLength();
		while (currentStartPosition < lengthToBeFilled - .01f)
		{
			blankSegments.put(currentStartPosition, blankSegment);
			currentStartPosition += segmentLength;
			blankSegment = (SegmentBase)blankSegment.clone();
		}
	}
}
