package net.dalmedex.industry.walls;

import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;

/** A TreeMap of segments. With the added feature that it will delete
 * any previous segments that are put into it in the same position.
 * The logic being that these segments are always replacements segments.
 */
public class SegmentBucket extends TreeMap
{
	/** The entry is rejected if the value is not a segment or if the key is not a float */
	public Object put(Object key, Object value)
	{
		// Rejected entries print a stack trace and return null without storing anything, the same
		// result as a put into an empty position.
		if(!(value instanceof AbstractWallSegment))
		{
			System.err.println("Trying to put something that is not a segment into the segment bucket!");
			System.err.println("Class is: "+(value == null ? "Object null" : value.getClass()));
			Thread.dumpStack();
			return null;
		}
		if(!(key instanceof Float))
		{
			System.err.println("Position is not float, when adding to segment bucket!");
			System.err.println("Class is: "+(key == null ? "Object null" : key.getClass()));
			Thread.dumpStack();
			return null;
		}
		
		AbstractWallSegment segment = (AbstractWallSegment)value;
		
		// Even though there has to be a parent
		boolean modified = false;

		// The sub-wall's modified flag is captured when the segment is added and stored with it.
		// With no sub-wall parent it stays false.
		AbstractSubWall parent = segment.getParent(AbstractSubWall.class);
		if(parent != null)
		{
			modified = parent.isModified();
		}
		
		// A segment already at this key is replaced in the map and then destroyed, so it must not
		// still be in use elsewhere.
		SegmentBucketInfo oldSegmentInfo = addToBucket((Float)key, segment, modified);
		if(oldSegmentInfo!= null) {
			AbstractWallSegment delSegment = oldSegmentInfo.segment;
			if(delSegment != null)
			{
				if (IceBoxApp.SUBWALL_DEBUG) {
				System.err.println("Segment "+segment.hashCode()+" was added to bucket in same location as segment "
					+ delSegment.hashCode() + ". Segment "+delSegment.hashCode()+" will be deleted");
				}
				delSegment.destroy();
			}
		}	
		// Returns the new value, not the previous mapping that TreeMap.put returns.
		return value;
	}
	private SegmentBucketInfo addToBucket(Float key, AbstractWallSegment segment, boolean subWallModified)
	{
		return (SegmentBucketInfo)super.put(key, new SegmentBucketInfo(subWallModified, segment));
	}
	
	/** Override to get an AbstractWallSegment */
	public Object get(Object key)
	{
		Object infObj = super.get(key);
		if(infObj!=null) {
			return ((SegmentBucketInfo)infObj).segment;
		}
		return null;
	}
	
	public Object remove(Object key)
	{
		Object infObj = super.remove(key);
		if(infObj!= null) {
			return ((SegmentBucketInfo)infObj).segment;
		}
		return null;
	}
	
	public Collection<SegmentBucketInfo> getSegmentBucketInfos() {
		// Returns the wrapper entries, not the segments. values() unwraps them.
		return super.values();
	}
	
	/**	Returns a collection of AbstractWallSegments	*/
	public Collection values() {
		Collection infos = super.values(); 
		// A new Vector is built on each call, so changes to it do not reach the map.
		Collection segs = new Vector<AbstractWallSegment>();
		for(Object info: infos) {
			if(info!= null) {
				segs.add(((SegmentBucketInfo)info).segment);
			}
		}
		return segs;
	}
}
