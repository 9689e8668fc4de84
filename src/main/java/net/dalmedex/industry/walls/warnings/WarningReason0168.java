/*
 * Warns when a pivot door's wall-mounted peg door stop meets a seismic wall. The door stop is
 * found by a breadth-first search of the segment's door tiles. The wall counts as seismic if the
 * door segment itself is seismic, or if any related segment that is not a door is seismic. The
 * single static entry point adds the warning straight onto the segment.
 */
package net.dalmedex.industry.walls.warnings;

import java.util.Iterator;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterfaceFilter;
import net.dalmedex.industry.walls.frames.GenericAssembly;

public class WarningReason0168 extends WarningReason
{
	private static final int WARNING_ID = 168;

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
		return "Incompatible Peg Door Stop and Seismic Base Track";
	}
	
	private WarningReason0168(String warning, String shortWarning)
	{
		super(shortWarning, warning);
	}
	
	public static void addRequiredWarning(AbstractWallSegment segment)
	{
		startTimer(WARNING_ID);
		GenericAssembly doorStop = getDoorStop(segment);
		
		// All three conditions must hold; a segment with no door tile that carries a pivot door
		// stop exits here.
		if(doorStop != null && segment.isPivotDoor() && doorStop.isWallMountedPegDoorStop())
		{
			boolean isSeismic = segment.isSeismic();
			
			if(!isSeismic)
			{
				// The related segments are only scanned when the door segment is not seismic
				// itself; the scan stops at the first seismic segment that is not a door.
				Iterator related = segment.getRelatedSegments().iterator();
				
				while(related.hasNext())
				{
					AbstractWallSegment next = (AbstractWallSegment) related.next();
					// Door segments are skipped here, so only a related non-door segment can make
					// the wall count as seismic.
					if(!next.isDoor() && next.isSeismic())
					{
						isSeismic = true;
						break;
					}
				}
			}
			
			if(isSeismic)
			{
				String warning = "LANMEREX Peg wall-mounted door stop is incompatible with the seismic wall.\n" +
					"\tChange to floor-mounted door stop.";

				// The same text is passed as both the long and the short message.
				WarningReason0168 warningReason0168 = new WarningReason0168(warning, warning);
				segment.addWarning(warningReason0168);
			}
		}
		
		stopTimer(WARNING_ID);
	}
	
	private static GenericAssembly getDoorStop(AbstractWallSegment segment)
	{
		// Walks the segment's descendants breadth-first and keeps only door tiles, so the
		// shallowest tile with a pivot door stop wins.
		TypeIterator<GenericDoorTileInterface> iter = new TypeIterator<GenericDoorTileInterface>(segment.breadthFirstEnumeration(), new GenericDoorTileInterfaceFilter());
		
		GenericAssembly a = null;
		while(iter.hasNext())
		{
			a = iter.next().getPivotDoorStop();
			if(a != null)
				break;
		}
		
		// Returns null when no door tile is found or none has a pivot door stop.
		return a;
	}
}
