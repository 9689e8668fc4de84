/*
 * Event arguments for changes that concern whole groups. The model uses them for group added,
 * deleted, modified and data-changed events, and passes the affected groups.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.events;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;

import java.util.List;

public class IceLibraryEditorModelGroupChangeEventArguments extends IceLibraryEditorModelChangeEventArguments {

	/**
	 * Stored by reference as given; callers such as applyFilter pass a fresh list.
	 */
	private final List<IceLibraryEditorItemsGroupModel> groups;

	public IceLibraryEditorModelGroupChangeEventArguments(IceLibraryEditorModelChangeType changeType,
			List<IceLibraryEditorItemsGroupModel> groups) {
		super(changeType);
		this.groups = groups;
	}

	public List<IceLibraryEditorItemsGroupModel> getGroups() {
		return groups;
	}

}
