package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * ElectricalCableQuadLine -  This class already has the correct context.  When the IceQuadLine parent class
 * needs to create a new line, this class already knows to create a ElectricalCableLine not a non-context
 * specific IceLine.
 * 
 */
public class ElectricalCableQuadLine extends IceQuadLine
{

	public ElectricalCableQuadLine(TransformableEntity entity, String layerName, Point3f start, Point3f middle, Point3f end,
			Color color, int gap)
	{
		super(entity, layerName, start, middle, end, color, gap);
	}
	
	/**
	 * Each segment becomes a non-selectable ElectricalCableLine. Its world points are the segment
	 * ends converted through the entity, which the cable's draw3D needs to place its box.
	 */
	@Override
	protected IceLine createNewLine(Point3f startTmp,Point3f endTmp)
	{
		return new ElectricalCableLine(entity,layerName,startTmp,endTmp,entity.convertPointToWorldSpace(startTmp),
				entity.convertPointToWorldSpace(endTmp),color,false);
	}

}
