/*
 * Describes a filter by its name, the attribute IDs it checks, a multi-select flag and an
 * always-on flag; equals and hashCode compare all four fields, so equal definitions can serve as
 * the same map key or set member.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

public class IceLibraryEditorFilterDefinition
{
	private final boolean isMultiSelect;
	private final List<String> attributeIds;
	private final String filterName;
	private final boolean isAlwaysOn;

	public IceLibraryEditorFilterDefinition(String filterName, List<String> attributeIds)
	{
		// Both multi-select and always-on default to false.
		this(filterName, attributeIds, false, false);
	}

	public IceLibraryEditorFilterDefinition(String filterName, List<String> attributeIds, boolean isMultiSelect)
	{
		// Always-on defaults to false.
		this(filterName, attributeIds, isMultiSelect, false);
	}

	public IceLibraryEditorFilterDefinition(String filterName, List<String> attributeIds, boolean isMultiSelect, boolean isAlwaysOn)
	{
		this.filterName = filterName;
		// Copied so that later changes to the caller's list do not alter this definition.
		this.attributeIds = new ArrayList<>(attributeIds);
		this.isMultiSelect = isMultiSelect;
		this.isAlwaysOn = isAlwaysOn;
	}

	public String getFilterName()
	{
		return filterName;
	}

	public List<String> getAttributeIds()
	{
		return attributeIds;
	}

	public boolean isMultiSelect()
	{
		return isMultiSelect;
	}

	public boolean isAlwaysOn()
	{
		return isAlwaysOn;
	}

	@Override
	public int hashCode()
	{
		// Combines fields with the usual multiplier of 31, and 1231 and 1237 are the values
		// Boolean.hashCode gives for true and false.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attributeIds == null) ? 0 : attributeIds.hashCode());
		result = prime * result + ((filterName == null) ? 0 : filterName.hashCode());
		result = prime * result + (isAlwaysOn ? 1231 : 1237);
		result = prime * result + (isMultiSelect ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj == null)
		{
			return false;
		}

		// Requires an exact class match, so a subclass instance never equals a base instance even
		// when all fields match.
		if (getClass() != obj.getClass())
		{
			return false;
		}

		IceLibraryEditorFilterDefinition other = (IceLibraryEditorFilterDefinition) obj;

		// Objects.equal is Guava's null-safe equality, and list comparison depends on order, so
		// ["a", "b"] and ["b", "a"] give different definitions.
		return Objects.equal(attributeIds, other.attributeIds) && Objects.equal(filterName, other.filterName) && isAlwaysOn == other.isAlwaysOn
				&& isMultiSelect == other.isMultiSelect;
	}
}
