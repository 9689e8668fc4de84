package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;

/**
 * Utility class for assisting with getting uniform values from Attributed items.
 */
public final class IceAttributeFilterUtility
{
	private IceAttributeFilterUtility()
	{

	}

	/**
	 * Retrieves all possible values for each of the provide attributeIDs.
	 */
	public static Set<String> collectPossibleAttributeValues(IceEntity entity, List<String> attributeIDs)
	{
		// The TreeSet merges values from every ID, sorted and without duplicates; an empty ID list
		// gives an empty set.
		Set<String> results = new TreeSet<>();

		for (String id : attributeIDs)
		{
			results.addAll(collectPossibleAttributeValues(entity, id));
		}

		return results;
	}

	/**
	 * Retrieves all possible values for the provided attributeID.
	 */
	public static Set<String> collectPossibleAttributeValues(IceEntity entity, String attributeID)
	{
		Set<String> results = new TreeSet<>();

		// An entity without this aspect, or without the attribute, yields an empty set.
		IceAttributesProvisoryAspect aspect = entity.findAspect(IceAttributesProvisoryAspect.class);

		if (aspect != null)
		{
			Attribute attribute = aspect.getAttributeObject(attributeID);
			if (attribute != null)
			{
				// The current value is always included, even if it is not among the option values.
				results.add(attribute.getValueAsString());

				// Option attributes also contribute every value they allow.
				if (attribute.getAttributeProxy() instanceof OptionAttributeProxy)
				{
					results.addAll(((OptionAttributeProxy) attribute.getAttributeProxy()).getPossibleValues().stream()
							.map(it -> it.getValue()).collect(Collectors.toList()));
				}
			}
		}

		return results;
	}

	/**
	 * Only attributes present on the entity are checked, and each must hold an accepted value.
	 * With ids [A, B], values ["x"], A = "x" and B absent, the result is true. An entity without
	 * the aspect always passes.
	 */
	public static boolean doesSatisfyCriteria(IceEntity entity, List<String> attributeIDs, List<String> values)
	{
		boolean results = true;

		IceAttributesProvisoryAspect aspect = entity.findAspect(IceAttributesProvisoryAspect.class);

		if (aspect != null)
		{
			for (String id : attributeIDs)
			{
				Attribute attribute = aspect.getAttributeObject(id);
				if (attribute != null && !values.contains(attribute.getValueAsString()))
				{
					// An existing attribute whose value is not among the accepted values fails the criteria.
					results = false;
					break;
				}
			}
		}

		return results;
	}
}
