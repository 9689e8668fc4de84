/*
 * Groups four paintables for one entity on one layer: red text with its current option id, red
 * text with its x, y, z dimensions, a blue bounding box and magenta named points.
 */
package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * 
 * Collects the paintables that show an entity's option, dimensions, bounding box and named points.
 * 
 */
public class AssetContextNode<E extends EntityPaintable> extends EntityPaintableCollection<EntityPaintable>
{

	public AssetContextNode(TransformableEntity entity)
	{
		super();
		// Labels go 4 and 2 units above half the Y dimension, so a 10-unit-tall entity gets them
		// at y 9 and 7.
		float halfYDim=entity.getYDimension()/2f;
		
		add(new IceText(entity,getLayerName(),new Point3f(-5f,halfYDim+4f,0f),"Option: "+entity.getCurrentOption().getId(),Color.RED));
		add(new IceText(entity,getLayerName(),new Point3f(-5f,halfYDim+2f,0f),"Dimensions(x,y,z): "+entity.getXDimension()+", "+entity.getYDimension()+", "+entity.getZDimension(),Color.RED));
		add(new IceBoundingBox(entity,getLayerName(),Color.BLUE));
		add(new IceNamedPoints(entity,getLayerName(),Color.MAGENTA));
	}
	
	private String getLayerName()
	{
		return "Assest Content";
	}

}
