package com.dalmedex.icerealdwg.icerealdwgwrappers.tables;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The drawing's layer table.
 */
public class IceAcDbLayerTable
{
	private final Set<IceAcDbLayerTableRecord> layers = new LinkedHashSet<IceAcDbLayerTableRecord>();

	public IceAcDbLayerTable(Collection<IceAcDbLayerTableRecord> layers)
	{
		if (layers != null)
		{
			this.layers.addAll(layers);
		}
	}

	/**
	 * The layers in drawing order; the set cannot be changed.
	 */
	public Set<IceAcDbLayerTableRecord> getLayers()
	{
		return Collections.unmodifiableSet(layers);
	}

	/**
	 * The layer with the given object id, or null.
	 */
	public IceAcDbLayerTableRecord getLayer(long objectId)
	{
		for (final IceAcDbLayerTableRecord layer : layers)
		{
			if (layer.getObjectId() == objectId)
			{
				return layer;
			}
		}
		return null;
	}
}
