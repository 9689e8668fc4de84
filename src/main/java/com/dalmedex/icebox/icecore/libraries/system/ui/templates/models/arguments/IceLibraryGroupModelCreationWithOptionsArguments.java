/*
 * Group-model creation arguments that also carry a list of multi-select option values, which
 * getOptions returns.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments;

import com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect.MultiSelectValueWrapper;

import java.util.List;

public class IceLibraryGroupModelCreationWithOptionsArguments extends IceLibraryGroupModelCreationArguments
{
	private final List<MultiSelectValueWrapper> options;

	public IceLibraryGroupModelCreationWithOptionsArguments(List<MultiSelectValueWrapper> options)
	{
		super();
		// The caller's list is kept as is, not copied, so later changes to it show through
		// getOptions.
		this.options = options;
	}

	public List<MultiSelectValueWrapper> getOptions()
	{
		return options;
	}
}
