/*
 * Pairs a filter definition with the set of values that filter can offer.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds all possible attribute values for the defined group of attributes.
 */
public class IceLibraryEditorFilter
{
	private final IceLibraryEditorFilterDefinition definition;
	private final Set<String> possibleValues;

	public IceLibraryEditorFilter(IceLibraryEditorFilterDefinition definition, Collection<String> values)
	{
		this.definition = definition;
		// Copying into a TreeSet sorts the values and drops duplicates, so ["b", "a", "b"] becomes
		// {"a", "b"}.
		this.possibleValues = new TreeSet<>(values);
	}

	public Set<String> getPossibleValues()
	{
		// Callers get a read-only view, so they cannot change the stored set through it.
		return Collections.unmodifiableSet(possibleValues);
	}

	public IceLibraryEditorFilterDefinition getDefinition()
	{
		return definition;
	}

}
