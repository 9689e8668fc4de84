/*
 * Event arguments for item additions and deletions, naming the group the items belong to and the
 * items themselves; the model fires them through fireItemsAdded and fireItemsDeleted.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.events;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryItemEditorModel;

import java.util.List;

public class IceLibraryEditorModelItemChangeEventArguments extends IceLibraryEditorModelChangeEventArguments {

	private final IceLibraryEditorItemsGroupModel group;
	private final List<IceLibraryItemEditorModel> items;
	
	/**
	 * Both group and items are stored as passed. The list is held by reference, so later changes
	 * to it show through getItems.
	 */
	public IceLibraryEditorModelItemChangeEventArguments(IceLibraryEditorModelChangeType changeType, IceLibraryEditorItemsGroupModel group,
			List<IceLibraryItemEditorModel> items) {
		super(changeType);
		this.group = group;
		this.items = items;
	}

	public IceLibraryEditorItemsGroupModel getGroup() {
		return group;
	}

	public List<IceLibraryItemEditorModel> getItems() {
		return items;
	}

}
