package net.dalmedex.tools.newimport.icedwgwrappers.tables;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3f;

import net.dalmedex.tools.newimport.icedwgwrappers.IceAcDbObject;
import net.dalmedex.tools.newimport.icedwgwrappers.entities.IceAcDbEntity;

/**
 * A block of the drawing (model space, a paper space or a block definition): its name, its
 * origin and its entities in drawing order. The native reader fills it.
 */
public class IceAcDbBlockTableRecord extends IceAcDbObject
{
	private String name;
	private Point3f origin;
	private final Set<IceAcDbEntity> entities = new LinkedHashSet<IceAcDbEntity>();

	public IceAcDbBlockTableRecord()
	{
	}

	public IceAcDbBlockTableRecord(int id, String name, float x, float y, float z)
	{
		super(id);
		this.name = name;
		this.origin = new Point3f(x, y, z);
	}

	@Override
	public String getName()
	{
		return name;
	}

	public Point3f getOrigin()
	{
		return origin;
	}

	public void addEntity(IceAcDbEntity entity)
	{
		entities.add(entity);
	}

	public Set<IceAcDbEntity> getEntities()
	{
		return entities;
	}

	@Override
	public Set<? extends IceAcDbObject> getChildren()
	{
		return entities;
	}

	/**
	 * Adds the record and each of its entities.
	 */
	@Override
	public void addToObjectMap(Map<Integer, IceAcDbObject> mapIn)
	{
		super.addToObjectMap(mapIn);
		for (IceAcDbEntity entity : entities)
		{
			entity.addToObjectMap(mapIn);
		}
	}

	@Override
	public String toString()
	{
		return super.toString() + " Name: " + name + " Origin: " + origin;
	}
}
