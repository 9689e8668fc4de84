/*
 * Computes the front and back offsets for drawing a wall set as a line, picking a half-width by
 * wall set kind and by the first frame structure on its starting segment.
 */
package net.dalmedex.industry.walls;

import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import com.dalmedex.icebox.icecore.aspects.BaseILineDrawableAspect;

import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;

public class AbstractWallSetDrawableILineAspect extends BaseILineDrawableAspect
{
	private AbstractWallSet wallSet = null;

	public AbstractWallSetDrawableILineAspect(AbstractWallSet wallSet)
	{
		this.wallSet = wallSet;
	}
	
	@Override
	public DrawingSideOffset[] getDrawableOffsets()
	{
		DrawingSideOffset dsoFrontBack = null;
		if(!(wallSet instanceof FixedWall))
		{
			if (wallSet instanceof ArchWallSet)
			{
				// Arch wall sets use half their thickness on each side, e.g. a thickness of 6
				// gives offsets of 3 and 3.
				float size = wallSet.getThickness()/2f;
				dsoFrontBack = new DrawingSideOffset(size, size);
				return new DrawingSideOffset[] {dsoFrontBack};
			}
			// Fixed walls, and walls with no segment at the start point, get null instead of
			// offsets.
			AbstractWallSegment segment = wallSet.getSegmentAt(wallSet.getStartPoint3f());
			if (segment != null)
			{
				CoreFrameStructureInterface frameStructure = segment.getFirstFrameStructureChild();
				// A TAOS frame structure gets a fixed 2.5 per side rather than a size derived from
				// the wall.
				if (frameStructure != null && frameStructure.isTAOS()){
					double size = 2.5;
					dsoFrontBack = new DrawingSideOffset(size, size);
					return new DrawingSideOffset[] {dsoFrontBack};
				} else
				{		
					double size = wallSet.getYDimension()/2f;
					dsoFrontBack = new DrawingSideOffset(size, size);
					return new DrawingSideOffset[] {dsoFrontBack};
				}
			}
			
		}
		return null;
	}

	@Override
	public void validateIndicatorsForDrawnOffset(DrawingSideOffset drawnOffset)
	{
	}
	
	@Override
	public boolean canSideSwitch(){return true;}

}
