/*
 * Describes how one attribute is mapped onto catalog entities or option objects. The constructor
 * loads a mapper class by name and creates it through its public no-argument constructor. Both
 * getAttribute overloads then hand the catalog, the target and this map to that mapper, which can
 * read the map's settings back through the getters. A map is of kind reference when a reference id
 * is given and inject otherwise. Instances sort by mapped id, then catalog type, then priority.
 */
package net.lanmerex.icelib.main;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icebox.attribute.mappers.AttributeMapper;

public class AttributeMap implements Comparable<AttributeMap>
{
	public static enum Type
	{
		inject, reference
	}

	private String mappedId;
	private String referenceId;
	private String modifier;
	private String defaultValue;
	private Type type;
	private int priority;
	private Date expired;
	private CatalogOptionObject.Type catalogType;

	private AttributeMapper mapper;

	public AttributeMap(String mappedId, String referenceId, String modifier,
		String defaultValue, CatalogOptionObject.Type catalogType, Date expired,
		String mapperClass,
		int priority)
	{
		// Each caught reflective failure becomes an IllegalArgumentException, as does a class that
		// does not implement AttributeMapper, so callers handle a single exception type. No field
		// is assigned unless the mapper was created.
		try
		{
			Class clazz = Class.forName(mapperClass);

			if (AttributeMapper.class.isAssignableFrom(clazz))
			{
				// Requires a public no-argument constructor: a missing one ends in
				// NoSuchMethodException, and one that throws ends in InvocationTargetException.
				mapper = (AttributeMapper) clazz.getConstructor().newInstance();
			}
			else
			{
				throw new IllegalArgumentException(
					"Attribute Mapping class does not implement AttributeMapper!");
			}
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException(
				"Attribute Mapping class undefined. " + e.getMessage());
		}
		catch (SecurityException e)
		{
			throw new IllegalArgumentException(
				"Cannot create attribute mapper. " + e.getMessage());
		}
		catch (InstantiationException e)
		{
			throw new IllegalArgumentException(
				"Cannot create attribute mapper. " + e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalArgumentException(
				"Cannot create attribute mapper. " + e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			throw new IllegalArgumentException(
				"Cannot create attribute mapper. " + e.getMessage());
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException(
				"Cannot create attribute mapper. " + e.getMessage());
		}

		this.expired = expired;
		this.mappedId = mappedId;
		this.referenceId = referenceId;
		this.modifier = modifier;
		this.defaultValue = defaultValue;
		this.catalogType = catalogType;
		this.priority = priority;

		// The kind is fixed here from whether referenceId is null and is never recomputed.
		this.type = referenceId == null ? Type.inject : Type.reference;
	}

	public Attribute getAttribute(Catalog catalog, TypeableEntity entity)
	{
		if (mappedId.contains("isCOM") && entity.getId().contains("GBL_EFG_COM"))
			System.out.println();
		
		if (entity.getCurrentOption().getId().contains("GBL_EFG_COM"))
			System.out.println();
		// Passing this map lets the mapper read the mapped id, modifier, default value and the
		// other settings when it builds the attribute.
		return mapper.createMappedAttribute(catalog, entity, this);
	}

	public Attribute getAttribute(Catalog catalog, OptionObject object)
	{
		return mapper.createMappedAttribute(catalog, object, this);
	}

	public String getMappedId()
	{
		return mappedId;
	}

	public String getReferenceId()
	{
		return referenceId;
	}

	public String getModifier()
	{
		return modifier;
	}

	public Type getType()
	{
		return type;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public Date getExpired()
	{
		return expired;
	}

	public CatalogOptionObject.Type getCatalogType()
	{
		return catalogType;
	}

	@Override
	public int compareTo(AttributeMap map)
	{
		int compareTo = mappedId.compareTo(map.getMappedId());
		if (compareTo == 0)
		{
			// Ties on mapped id fall back to the declaration order of the catalog type enum.
			compareTo = catalogType.compareTo(map.getCatalogType());
		}

		if (compareTo == 0)
		{
			// For example, with equal mapped id and catalog type, priorities 5 and 2 give 1, so
			// the higher priority sorts later.
			compareTo = priority > map.getPriority() ? 1 : priority == map.getPriority() ? 0 : -1;
		}

		return compareTo;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality and the hash use only the mapped id. Two maps that differ only in catalog type
		// or priority are therefore equal here, although compareTo orders them apart.
		if (o instanceof AttributeMap)
		{
			return mappedId.equals(((AttributeMap) o).getMappedId());
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return mappedId == null ? 0 : mappedId.hashCode();
	}

	public int getPriority()
	{
		return priority;
	}

	/**
	 * Changing priority while the map is in a sorted collection changes its compareTo position.
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

}
