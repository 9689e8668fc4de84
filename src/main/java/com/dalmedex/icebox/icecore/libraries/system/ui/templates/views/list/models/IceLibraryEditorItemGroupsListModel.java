/*
 * Swing list model for item groups, kept in a private list copied from the caller's collection.
 * setGroups replaces the whole list, refreshGroups repaints groups found by equals, and addGroups
 * and removeGroups change the list and fire the matching add or remove events. The list is null
 * until setGroups is called, and until then the model reports size zero.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.list.models;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

public class IceLibraryEditorItemGroupsListModel extends AbstractListModel<IceLibraryEditorItemsGroupModel> {
	
	private static final long serialVersionUID = 1L;

	private List<IceLibraryEditorItemsGroupModel> groups;
	
	@Override
	public int getSize() {
		return this.groups == null ? 0 : this.groups.size();
	}

	@Override
	public IceLibraryEditorItemsGroupModel getElementAt(int index) {
		IceLibraryEditorItemsGroupModel group = null;
		
		// An index at or past the end gives null instead of throwing.
		if(this.groups != null && index < this.groups.size()) {
			group = this.groups.get(index);
		}
		
		return group;
	}
	
	public void setGroups(final Collection<IceLibraryEditorItemsGroupModel> groups) {
		this.groups = new ArrayList<>(groups);
		// Copying the collection means later changes to the caller's collection do not reach the
		// list.
		fireContentsChanged(this, 0, this.groups.size()-1);
	}
	
	public void refreshGroups(final Collection<IceLibraryEditorItemsGroupModel> groups) {
		for(IceLibraryEditorItemsGroupModel group : groups) {
			// Groups not found by equals are skipped without an event.
			int index = this.groups.indexOf(group);
			if(index >= 0) fireContentsChanged(this, index, index);
		}
	}
	
	public void addGroups(final Collection<IceLibraryEditorItemsGroupModel> groups) {
		this.groups.addAll(groups);
		// Appended groups occupy the tail: with 4 groups and 3 added, the event covers indices 4
		// to 6.
		fireIntervalAdded(this, this.groups.size()-groups.size(), this.groups.size()-1);
	}
	
	public void removeGroups(final Collection<IceLibraryEditorItemsGroupModel> groups) {
		for(IceLibraryEditorItemsGroupModel group : groups) {
			int index = this.groups.indexOf(group);
			// Each removal shifts later indices down, so each event reports the position the group
			// held just before it was removed.
			this.groups.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}
}
