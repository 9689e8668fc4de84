/*
 * Keeps segments sorted by x position under a bucket id. put snaps any key within 0.00003 of an
 * existing key onto that key, so nearly equal positions share one entry, and it destroys any
 * different segment displaced there. Helpers remove a segment by identity, shift every key, and
 * test whether a span lies inside a contiguous run of segments.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;

public class BasicSegmentBucket extends TreeMap<Float, SegmentBase>
{
	BucketID bucketID;
	
	public BasicSegmentBucket(BucketID bucketID)
	{
		super();
		this.bucketID = bucketID;
	}
	
	public BucketID getBucketID()
	{
		return bucketID;
	}
	
	@Override
	public SegmentBase put(Float key, SegmentBase value)
	{
		// A key of 1.00001 with 1.0 already present is stored under 1.0, replacing that entry.
		float same = .00003f;
		for(Iterator<Float> it =  keySet().iterator(); it.hasNext();)
		{
			float next = it.next();
			float diff = Math.abs(key - next);
			if(diff < same)
			{
				key = next;
				break;
			}
		}
		SegmentBase oldSegment = super.put(key, value);
		
		if(oldSegment != null)
		{
			if(oldSegment == value)
			{
				//This really can't happen!
				if(IceBoxApp.SUBWALL_DEBUG)
				{
					System.err.println("Segment is adding itself again to the bucket. This shouldn't happen!!!!!!");
				}
			}
			else
			{
				if(IceBoxApp.SUBWALL_DEBUG)
				{
					System.err.println("Segment " + value.hashCode() + " was added to bucket in same location as segment " + oldSegment.hashCode() + ". Segment " + oldSegment.hashCode() + " will be deleted");
				}
				// The displaced segment is destroyed, yet it is still returned to the caller.
				oldSegment.destroy();
			}
		}
		
		return oldSegment;
	}

	public Collection<SegmentBase> getSegmentsToDestroy()
	{
		return values(); 
	}
	
	public void removeSegment(SegmentBase segment)
	{
		for(Iterator<Float> it = keySet().iterator(); it.hasNext();)
		{
			Float key = it.next();
			// Matches by identity, and only the first matching key is removed.
			if((SegmentBase)get(key) == segment)
			{
				remove(key);
				break;
			}
		}
	}
	
	public void shiftSegmentsToTheRight(float deltaX)
	{
		// Re-inserts through put, so shifted keys are snapped again. A segment that collides with
		// another after shifting is destroyed.
		TreeMap<Float, SegmentBase> newMap = (TreeMap<Float, SegmentBase>) clone();
		clear();
		for(Iterator<Float> it = newMap.keySet().iterator(); it.hasNext();)
		{
			Float key = it.next();
			SegmentBase segmentBase = newMap.get(key);
			put(key + deltaX, segmentBase);
		}
	}
	
	/**
	 * @param left
	 * @param width
	 * @param checkDesiredLength If true, use the desired segment length instead of the segment length
	 * @return
	 */
	public boolean containsArea(float left, float width, boolean checkDesiredLength)
	{
		// Walks keys in ascending order. A key more than 0.01 past the previous segment's right
		// end starts a new run. With segments at 0 and 4, each 4 long, the run spans 0 to 8, so
		// left 2 with width 5 returns true.
		float segmentLeft = -Float.MAX_VALUE;
		float segmentRight = -Float.MAX_VALUE;
		for(Iterator<Float> it = keySet().iterator(); it.hasNext();)
		{
			float maxX = it.next();
			if(maxX > segmentRight + .01f)
			{
				segmentLeft = maxX;
			}
			SegmentBase segmentBase = get(maxX);
			float len = checkDesiredLength ? segmentBase.getDesiredSegmentLength() : segmentBase.getLength();
			segmentRight = maxX + len;
			if(left > segmentLeft  - .01f && left + width < segmentRight + .01f)
			{
				return true;
			}
		}
		return false;
	}
}
