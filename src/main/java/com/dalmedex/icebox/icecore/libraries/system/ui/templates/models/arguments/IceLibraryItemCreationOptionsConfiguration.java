package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments;

import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Creation options expected to be present for the add menu option of the {@link IceLibraryEditor}.
 */
public class IceLibraryItemCreationOptionsConfiguration
{
	private final String title;
	private final List<MultiSelectValueWrapper> options;

	public IceLibraryItemCreationOptionsConfiguration(String title, List<MultiSelectValueWrapper> options)
	{
		this.title = title;
		// Copies the list so later caller changes do not reach this configuration; a null list
		// throws NullPointerException here.
		this.options = new ArrayList<>(options);
	}

	public String getTitle()
	{
		return title;
	}

	public List<MultiSelectValueWrapper> getOptions()
	{
		// Returns the internal copy, which callers can still modify.
		return options;
	}
}
