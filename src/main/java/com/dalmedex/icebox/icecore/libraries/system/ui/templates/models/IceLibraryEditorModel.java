/*
 * Defines the model a library editor works against: group and item access, creation and deletion,
 * filtering, saving, import and export, and the editor titles. It also holds one change listener
 * and the fire methods that wrap each change kind in event arguments. GROUP_* and DATA_CHANGED
 * events carry a group list; ITEM_* events carry a group and its items. When no listener is set,
 * every fire call does nothing.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models;

import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryItemException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.events.IceLibraryEditorModelChangeEventArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.events.IceLibraryEditorModelChangeType;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.events.IceLibraryEditorModelGroupChangeEventArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.events.IceLibraryEditorModelItemChangeEventArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryGroupModelCreationArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryItemCreationOptionsConfiguration;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryItemModelCreationArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.exceptions.IceLibraryEditorSavingChangeException;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilter;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;

import java.awt.Frame;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class IceLibraryEditorModel {

	/**
	 * A single listener: setting another replaces it, and null stops all events.
	 */
	private Consumer<IceLibraryEditorModelChangeEventArguments> modelChangeListener;
	
	public abstract Collection<IceLibraryEditorItemsGroupModel> getItemGroups();
	
	public abstract Collection<IceLibraryEditorItemsGroupModel> getFilteredItemGroups();
	
	public abstract void applyChanges() throws IceLibraryEditorSavingChangeException;
	
	public abstract void dispose();
	
	/**
	 * May return an empty Optional when no group is made; the base editor model then changes
	 * nothing.
	 */
	public abstract Optional<IceLibraryEditorItemsGroupModel> createGroup(IceLibraryGroupModelCreationArguments arguments) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException;
	
	public abstract void deleteGroups(List<IceLibraryEditorItemsGroupModel> groups);
	
	public abstract List<IceLibraryItemEditorModel> createItems(IceLibraryItemModelCreationArguments arguments) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException;

	public abstract void deleteItems(IceLibraryEditorItemsGroupModel group, List<IceLibraryItemEditorModel> items);

	/**
	 * By default no creation options are offered, whatever group is passed; subclasses override
	 * this to supply them.
	 */
	public Optional<IceLibraryItemCreationOptionsConfiguration> getItemCreationOptionsConfiguration(Optional<IceLibraryEditorItemsGroupModel> group) {
		return Optional.empty();
	}
	
	public abstract List<IceLibraryEditorFilter> getFilters();
	
	public abstract void applyFilter(List<IceLibraryEditorFilterCriteria> criteria);

	public abstract void exportLibrary(File file);
	
	public abstract void importLibrary(File file, Frame owner);
	
	public abstract String getTitle();
	
	public abstract IceLibraryEditorConfiguration getEditorConfiguration();
	
	/**
	 * True as soon as any group reports a modification; the base editor model widens this to
	 * include pending group deletions.
	 */
	public boolean hasPendingChanges() {
		return getItemGroups().stream().anyMatch(IceLibraryEditorItemsGroupModel::isModified);
	}

	public void setModelChangeListener(Consumer<IceLibraryEditorModelChangeEventArguments> modelChangeListener) {
		this.modelChangeListener = modelChangeListener;
	}
	
	/**
	 * Reports GROUP_MODIFIED; the base editor model calls this from each group's change listener
	 * and after saving.
	 */
	public void fireGroupsChanged(List<IceLibraryEditorItemsGroupModel> groups) {
		if (modelChangeListener != null) {
			modelChangeListener.accept(new IceLibraryEditorModelGroupChangeEventArguments(IceLibraryEditorModelChangeType.GROUP_MODIFIED, groups));
		}
	}
	
	/**
	 * Reports GROUP_ADDED for groups just created.
	 */
	public void fireGroupsAdded(List<IceLibraryEditorItemsGroupModel> groups) {
		if (modelChangeListener != null) {
			modelChangeListener.accept(new IceLibraryEditorModelGroupChangeEventArguments(IceLibraryEditorModelChangeType.GROUP_ADDED, groups));
		}
	}
	
	/**
	 * Reports GROUP_DELETED with the groups as passed, including any that were not in the model.
	 */
	public void fireGroupsDeleted(List<IceLibraryEditorItemsGroupModel> groups) {
		if (modelChangeListener != null) {
			modelChangeListener.accept(new IceLibraryEditorModelGroupChangeEventArguments(IceLibraryEditorModelChangeType.GROUP_DELETED, groups));
		}
	}
	
	/**
	 * Reports ITEM_ADDED with the target group and the new items.
	 */
	public void fireItemsAdded(IceLibraryEditorItemsGroupModel group, List<IceLibraryItemEditorModel> items) {
		if (modelChangeListener != null) {
			modelChangeListener.accept(new IceLibraryEditorModelItemChangeEventArguments(IceLibraryEditorModelChangeType.ITEM_ADDED, group, items));
		}
	}
	
	/**
	 * Reports ITEM_DELETED with the group the items were taken from.
	 */
	public void fireItemsDeleted(IceLibraryEditorItemsGroupModel group, List<IceLibraryItemEditorModel> items) {
		if (modelChangeListener != null) {
			modelChangeListener.accept(new IceLibraryEditorModelItemChangeEventArguments(IceLibraryEditorModelChangeType.ITEM_DELETED, group, items));
		}
	}
	
	/**
	 * Reports DATA_CHANGED, which the base editor model fires after filtering, import and export
	 * with every group.
	 */
	public void fireDataChanged(List<IceLibraryEditorItemsGroupModel> groups) {
		if (modelChangeListener != null) {
			modelChangeListener.accept(new IceLibraryEditorModelGroupChangeEventArguments(IceLibraryEditorModelChangeType.DATA_CHANGED, groups));
		}
	}
	
}
