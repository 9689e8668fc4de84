package com.dalmedex.icerealdwg.icerealdwgwrappers.tables;

import java.awt.Color;

/**
 * One layer of the drawing: its object id, name, colour and material.
 */
public class IceAcDbLayerTableRecord
{
	private final long objectId;
	private final String name;
	private final Color color;
	private final long materialId;

	public IceAcDbLayerTableRecord(long objectId, String name, Color color, long materialId)
	{
		this.objectId = objectId;
		this.name = name;
		this.color = color;
		this.materialId = materialId;
	}

	public long getObjectId()
	{
		return objectId;
	}

	public String getName()
	{
		return name;
	}

	public Color getColor()
	{
		return color;
	}

	/**
	 * The object id of the layer's material in the material dictionary.
	 */
	public long getMaterialId()
	{
		return materialId;
	}
}
