package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * A Node for an IceBoundingBox
 * 
 */
public class IceBoundingBox extends IceBoxNode
{

	/**
	 * @param entity
	 * @param layerName
	 * @param color
	 */
	public IceBoundingBox(TransformableEntity entity, String layerName, Color color)
	{
		// Sized by the entity's full X, Y and Z dimensions around its local geometric center.
		super(entity,layerName,getCenter(entity),entity.getXDimension(), entity.getYDimension(), entity.getZDimension(), color);
	}
	
	/**
	 * A null geometric center becomes the origin, so the box never gets a null center.
	 */
	public static Point3f getCenter(TransformableEntity entity)
	{
		Point3f center = entity.getGeometricCenterPointLocal();
		
		// If the center is not defined, set it to 0,0,0
		if (center == null)
		{
			center = new Point3f();
		}
		
		return center;
	}

}
