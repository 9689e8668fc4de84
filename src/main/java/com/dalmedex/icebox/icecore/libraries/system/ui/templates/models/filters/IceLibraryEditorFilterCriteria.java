package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters;

import java.util.List;

/**
 * Current attribute values to be evaluated against a library item.
 */
public class IceLibraryEditorFilterCriteria
{
	private final IceLibraryEditorFilter filter;
	private final List<String> filterValues;
	private final boolean isEnabled;

	public IceLibraryEditorFilterCriteria(IceLibraryEditorFilter filter, List<String> filterValues)
	{
		this.filter = filter;
		// Stored without copying. isEnabled is computed once below, so later edits to this list do
		// not update it.
		this.filterValues = filterValues;

		// Enabled only when the current criteria does not contain all possible values.
		isEnabled = filter.getPossibleValues().stream().anyMatch(it -> !this.filterValues.contains(it));
	}

	public IceLibraryEditorFilter getFilter()
	{
		return filter;
	}

	public List<String> getFilterValues()
	{
		return filterValues;
	}

	/**
	 * For possible {a, b}, values [a] gives true and values [a, b] gives false; with no possible
	 * values it is always false.
	 */
	public boolean isEnabled()
	{
		return isEnabled;
	}
}
