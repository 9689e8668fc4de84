package net.dalmedex.tools.newimport.icedwgwrappers.tables;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.dalmedex.tools.newimport.icedwgwrappers.IceAcDbObject;

/**
 * The layer table of a drawing. Each layer is an object with the layer's id and name, so an
 * entity's layer name is found by its layer id in the drawing's object map.
 */
public class IceAcDbLayerTable extends IceAcDbObject
{
	/**
	 * One layer of the table.
	 */
	public static class Layer extends IceAcDbObject
	{
		private final String name;

		public Layer(int id, String name)
		{
			super(id);
			this.name = name;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public String toString()
		{
			return super.toString() + " Name: " + name;
		}
	}

	private final Set<Layer> layers = new LinkedHashSet<Layer>();

	public IceAcDbLayerTable()
	{
	}

	public IceAcDbLayerTable(int id)
	{
		super(id);
	}

	/**
	 * Called by the native reader for each layer.
	 */
	public void addLayer(int id, String name)
	{
		layers.add(new Layer(id, name));
	}

	@Override
	public Set<? extends IceAcDbObject> getChildren()
	{
		return layers;
	}

	/**
	 * Adds the table and each of its layers.
	 */
	@Override
	public void addToObjectMap(Map<Integer, IceAcDbObject> mapIn)
	{
		super.addToObjectMap(mapIn);
		for (Layer layer : layers)
		{
			layer.addToObjectMap(mapIn);
		}
	}
}
