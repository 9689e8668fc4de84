/*
 * Warns when a pivot door's wall-mounted peg door stop sits nearest to a segment with a low
 * profile base. addRequiredWarning first finds the pivot door stop by a breadth-first search of
 * door tiles. It then calls hasAdjacentSegmentLowProfileBase, which takes a separate floor-stop
 * child from the active door tile of the first frame structure. It uses that child's world-space
 * base point to find the closest segment.
 */
package net.dalmedex.industry.walls.warnings;

import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterfaceFilter;
import net.dalmedex.industry.walls.frames.GenericAssembly;

public class WarningReason0206 extends WarningReason
{
	private static final int WARNING_ID = 206;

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
		return "Incompatible Peg Door Stop and Low Profile Base";
	}
	
	private WarningReason0206(String warning, String shortWarning)
	{
		super(shortWarning, warning);
	}
	
	public static void addRequiredWarning(AbstractWallSegment segment)
	{
		startTimer(WARNING_ID);
		GenericAssembly doorStop = getDoorStop(segment);
		
		// The conditions are tested left to right, so the adjacency lookup, which is the costliest
		// step, only runs after the door-stop checks pass.
		if(doorStop != null && segment.isPivotDoor() && doorStop.isWallMountedPegDoorStop() && hasAdjacentSegmentLowProfileBase(segment))
		{
			String warning = "LANMEREX Peg wall-mounted door stop is incompatible with a low profile base.\n" +
				"\tChange to floor-mounted door stop.";

			WarningReason0206 warningReason0206 = new WarningReason0206(warning, warning);
			segment.addWarning(warningReason0206);
		}
		
		stopTimer(WARNING_ID);
	}
	
	/**
	 * Breadth-first search over the door tiles; the first tile that returns a non-null pivot door
	 * stop ends the search, and null means none was found.
	 */
	private static GenericAssembly getDoorStop(AbstractWallSegment segment)
	{
		TypeIterator<GenericDoorTileInterface> iter = new TypeIterator<GenericDoorTileInterface>(segment.breadthFirstEnumeration(), new GenericDoorTileInterfaceFilter());
		
		GenericAssembly a = null;
		while(iter.hasNext())
		{
			a = iter.next().getPivotDoorStop();
			if(a != null)
				break;
		}
		
		return a;
	}
	
	private static boolean hasAdjacentSegmentLowProfileBase(AbstractWallSegment segment)
	{
		boolean hasLowProfile = false;
		
		// Only the first frame structure child is looked at; any further frame structures are
		// ignored.
		CoreFrameStructureInterface frameStructure = segment.getFirstFrameStructureChild();
		
		if(frameStructure != null)
		{
			GenericDoorTileInterface door = frameStructure.getActiveDoorTile();
			if(door != null && door instanceof GenericDoorTileInterface)
			{
				// The child is looked up by its type name and cast to GenericAssembly.
				GenericAssembly doorStop = (GenericAssembly)door.getChildByType("DWL_PD_FloorStopType");
				if(doorStop != null)
				{
					// The closest segment is measured from the floor stop's base point in world
					// space, not from the door segment itself.
					AbstractWallSegment nearestSegment = MathUtilities.getClosestSegment(segment, doorStop.getBasePointWorldSpace());
					
					if(nearestSegment != null && nearestSegment.hasLowProfileBase())
						hasLowProfile = true;
				}
			}
		}
		
		// Stays false whenever any step of the lookup chain returns null.
		return hasLowProfile;
	}
}
