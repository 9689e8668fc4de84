/*
 * Plain holder pairing a segment with a flag for whether its sub-wall was modified; both fields
 * are public and mutable.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class BasicSegmentBucketInfo
{
	public boolean subWallModified = false;
	public Segment segment;

	public BasicSegmentBucketInfo(boolean modified, Segment segment)
	{
		super();
		this.subWallModified = modified;
		this.segment = segment;
	}
}
