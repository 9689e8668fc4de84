/*
 * Pairs a wall segment with the modified flag that its sub-wall had when the segment was stored in
 * a bucket.
 */
package net.dalmedex.industry.walls;

public class SegmentBucketInfo {
	public boolean subWallModified = false;
	public AbstractWallSegment segment;
	
	public SegmentBucketInfo(boolean subWallModified, AbstractWallSegment segment) {
		this.subWallModified=subWallModified;
		this.segment=segment;
	}
}
