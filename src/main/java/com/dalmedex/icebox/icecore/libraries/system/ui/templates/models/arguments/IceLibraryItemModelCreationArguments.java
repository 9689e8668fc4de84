/*
 * Creation arguments for an item model that hold the group model the new item belongs to.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;

public class IceLibraryItemModelCreationArguments
{
	private final IceLibraryEditorItemsGroupModel group;

	public IceLibraryItemModelCreationArguments(IceLibraryEditorItemsGroupModel group)
	{
		super();
		// Stored as given, and getGroup returns this same reference.
		this.group = group;
	}

	public IceLibraryEditorItemsGroupModel getGroup()
	{
		return group;
	}

}
