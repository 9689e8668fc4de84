/*
 * Maintains the segments of one sub-line: it finds overlaps and picks the segment at a point.
 * cleanUpOverlappingSegments first compares the total segment length with the line length and
 * checks pairs only when the total is larger. For each overlapping pair it destroys the shorter
 * segment. getSegmentAt returns the first segment that contains the point, or otherwise the one
 * whose world-space base point is nearest.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

import org.apache.log4j.Logger;

public class BasicSubILineUtilities
{
	private static Logger logger = Logger.getLogger(BasicSubILineUtilities.class);
	private SubILineBaseInterface basicSubILine;
	
	public BasicSubILineUtilities(SubILineBaseInterface basicSubILine)
	{
		this.basicSubILine = basicSubILine;
	}
	
	private boolean segmentsOverLapping()
	{
		float sumOfSegmentLengths = 0;
		
		for(SegmentBase segment:basicSubILine.getSegments())
			sumOfSegmentLengths += segment.getLength();

		// The .01 tolerance absorbs float error in the sum; for example segments summing to
		// 100.005 on a line of 100 do not count as overlapping.
		return (sumOfSegmentLengths > (basicSubILine.getLength() + .01f));
	}

	public void cleanUpOverlappingSegments()
	{
		if(segmentsOverLapping())
		{
			for(SegmentBase segment1:basicSubILine.getSegments())
			{
				for(SegmentBase segment2:basicSubILine.getSegments())
				{
					// Each pair is visited in both orders. When the lengths are equal, segment1 of
					// the current order is treated as the smaller one.
					if(segment1 != segment2 && overlaps(segment1, segment2))
					{
						SegmentBase smaller = null;
						if(segment1.getLength() > segment2.getLength())
							smaller = segment2;
						else smaller = segment1;
						System.err.println("Segment is overlapping and will be destroyed: " + smaller.hashCode() + " . This is bad and should not happen");
						smaller.destroy();
					}
				}
			}
		}
	}
	
	private static boolean overlaps(SegmentBase segment1, SegmentBase segment2)
	{
		if(segment1 != segment2)
		{
			SegmentBase left = null;
			SegmentBase right = null;
			if(segment1.getBasePoint3f().x < segment2.getBasePoint3f().x)
			{
				left = segment1; right = segment2;
			}
			else
			{
				left = segment2; right = segment1;
			}
			// Segments are ordered by base x, and they overlap when the left one ends more than
			// .01 past the right one's start. For example left at 0 with length 50 overlaps right
			// at 40, but not right at 49.995.
			return (left.getBasePoint3f().x + left.getLength() > (right.getBasePoint3f().x + .01f));
		}
		else return false;
	}
	
	public SegmentBase getSegmentAt(Point3f point)
	{
		SegmentBase segmentSelected = null;
		SegmentBase nearestSegment = null;
		
		Vector<? extends SegmentBase> segments = basicSubILine.getSegments();
		float nearestDistance = Float.MAX_VALUE;
		// The loop stops at the first segment that contains the point, so the nearest candidate is
		// tracked only among segments visited before it. With no segments the method returns null.
		for(SegmentBase segment:segments)
		{
			if(segment.getBasePointWorldSpace().distance(point) < nearestDistance)
			{
				nearestDistance = segment.getBasePointWorldSpace().distance(point);
				nearestSegment = segment;
			}
			if(segment.contains(point))
			{
				segmentSelected = segment;
				break;
			}
		}
		
		if(segmentSelected == null) 		//no segment contains the point, fall back to the nearest one
		{
			segmentSelected = nearestSegment;
		}
		
		return segmentSelected;
	}
}
