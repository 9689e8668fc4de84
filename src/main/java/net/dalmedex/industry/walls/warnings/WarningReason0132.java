/*
 * Flags barn doors that sit next to each other, either along a single wall segment or where
 * segments meet at an intersection. checkCriteria is the entry point: it sends intersections and
 * wall segments to two overloaded getRequiredWarning methods, and the result is either a
 * notification or null. The intersection check gathers the barn-door segments on the intersection
 * arms. It moves each door's end points into world space and compares them against the points
 * collected from the doors already visited.
 */
package net.dalmedex.industry.walls.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.SegmentInterface;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0132 extends WarningDefinition
{
	private static final int WARNING_ID = 132;
	/**
	 * The same text is used as both the short and the long message of every notification this
	 * class creates.
	 */
	private static String ADJACENT_PD_WARNING = "Can't have Barn doors next to each other";

	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.UNDEFINED;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "Two BDs next to each other";
	}

	/**
	 * Searches for adjacent barn doors on a wall segment.
	 *  
	 * @param wallSegment The segment to check adjacency for.
	 */
	private WarningNotification getRequiredWarning(AbstractWallSegment wallSegment)
	{
		// Stays null unless an adjacent barn door is found, so a null return means no warning.
		WarningNotification rc = null;
		if(wallSegment != null)
		{
			if(wallSegment.isBarnDoor() )
			{
				// Asks the parent subwall for the neighbour on each side; the true/false argument
				// picks the side.
				AbstractWallSegment aSeg = wallSegment.getAdjacentSegmentFromParentSubwall(true);
				AbstractWallSegment bSeg = wallSegment.getAdjacentSegmentFromParentSubwall(false);

				// Both neighbours lead to the same message, so checking the first side before the
				// other only saves work and does not change the result.
				if(aSeg != null && aSeg.isBarnDoor())
					rc = new WarningNotification(this, ADJACENT_PD_WARNING, ADJACENT_PD_WARNING);
				
				else if(bSeg != null && bSeg.isBarnDoor())
					rc = new WarningNotification(this, ADJACENT_PD_WARNING, ADJACENT_PD_WARNING);
			}
		}

		return rc;
	}
	
	/**
	 * Searches for adjacent barn doors in an intersection, comparing end points in world space.
	 * 
	 * @param intersection The intersection to check for adjacent barn doors.
	 */
	private WarningNotification getRequiredWarning(AbstractIntersection intersection)
	{
		WarningNotification rc = null;
		if(intersection != null)
		{
			Vector<AbstractWallSegment> doors = getBarnDoorsInIntersection(intersection);
			
			if(doors != null)
			{
				// Holds the world-space end points of the doors already processed; a door is
				// compared only against earlier doors, never against its own two ends.
				Vector<Point3f> endPoints = new Vector<Point3f>();
				
				for(AbstractWallSegment doorSeg : doors)
				{
					// check for adjacency	
					Point3f basePt = new Point3f(doorSeg.getBasePoint3f());
					Point3f endPt = doorSeg.getEndPoint();
					
					AbstractSubWall sw = doorSeg.getParentSubWall();
					// A door with no parent subwall has no world matrix; it is skipped and its
					// points are never recorded, so later doors cannot match it.
					if(sw != null)
					{
						sw.getEntWorldSpaceMatrix().transform(basePt);
						sw.getEntWorldSpaceMatrix().transform(endPt);
					
						for(Point3f pt : endPoints)
						{
							// Points within 0.1 of each other count as the same. Example: door A
							// records end (120,0,0); door B's base at (120.05,0,0) matches, and
							// the warning is returned at once.
							if(MathUtilities.isSamePoint(pt, basePt, 0.1f) || MathUtilities.isSamePoint(pt, endPt, 0.1f))
							{
								rc = new WarningNotification(this, ADJACENT_PD_WARNING, ADJACENT_PD_WARNING);
								return rc;
							}
						}
						
						endPoints.add(endPt);
						endPoints.add(basePt);
					}
				}
			}
		}
		
		return rc;
	}
	
	/**
	 * Collects the arm segments that report isBarnDoor and are AbstractWallSegment instances; the
	 * vector is built fresh on each call and is empty when none match.
	 */
	private Vector<AbstractWallSegment> getBarnDoorsInIntersection(AbstractIntersection intersection)
	{
		Vector<SegmentInterface> segments = intersection.getSegmentsFromArms();
		Vector<AbstractWallSegment> doors = new Vector<AbstractWallSegment>();
		for(SegmentInterface segment : segments)
			if(segment.isBarnDoor() && segment instanceof AbstractWallSegment)
				doors.add((AbstractWallSegment)segment);
		
		return doors;
	}
	
	@Override
	protected WarningNotification checkCriteria(IceEntity iceEnt)
	{
		if(iceEnt instanceof AbstractIntersection)
		{
			// Intersections that report isDoubleBarnBullet are exempt and always yield null.
			if(!((AbstractIntersection) iceEnt).isDoubleBarnBullet())
				return getRequiredWarning((AbstractIntersection)iceEnt);
		}
		else if(iceEnt instanceof AbstractWallSegment)
		{
			return getRequiredWarning((AbstractWallSegment)iceEnt);
		}
	
		// Any other entity type, or an exempt intersection, yields no warning.
		return null;
	}

}
