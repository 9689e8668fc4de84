/*
 * Holds one editable group of item models, along with pending removals, a modified flag, filter
 * criteria and a saved-for-all-sessions flag. init must run once the items are in place: it
 * derives that flag from the library items, lets the subclass read shared values from the first
 * item and clears the modified flag. Adding, removing or changing items marks the group modified
 * and reports to a single group change listener, which the editor model sets. applyChanges writes
 * items, local storage and removals to a library, then clears the pending state.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.exceptions.IceLibraryEditorSavingChangeException;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JPanel;

public abstract class IceLibraryEditorItemsGroupModel {

	private String name;
	private String description;
	private Image image;
	/**
	 * Editable list behind getItems, which hands out a read-only view.
	 */
	private final ArrayList<IceLibraryItemEditorModel> items;
	/**
	 * Items taken out since the last applyChanges; their library entries are removed on save.
	 */
	private final ArrayList<IceLibraryItemEditorModel> removedItems;
	/**
	 * Active criteria from the last applyFilter; while it is empty, no group-level criterion can
	 * fail.
	 */
	private final List<IceLibraryEditorFilterCriteria> filterCriteria;
	/**
	 * Derived by init and changed by the setter; true when every library-backed item is stored for
	 * all sessions.
	 */
	private boolean isSavedForAllSessions;
	
	/**
	 * Only one listener is held: a new one replaces the old, and null silences the group.
	 */
	private Consumer<IceLibraryEditorItemsGroupModel> groupChangeListener;
	private boolean isModified;
	private boolean isInitialized;
	
	public IceLibraryEditorItemsGroupModel(String name, String description, Image image) {
		this.name = name;
		this.description = description;
		this.image = image;
		this.items = new ArrayList<>();
		this.removedItems = new ArrayList<>();
		this.filterCriteria = new ArrayList<>();
		this.isSavedForAllSessions = false;
		this.isModified = false;
		this.isInitialized = false;
	}
	
	public void init() {
		List<IceLibraryItemEditorModel> modelItems = getItems();
		// allMatch on an empty stream is true, so a group with no library-backed items starts as
		// saved for all sessions.
		isSavedForAllSessions = modelItems.stream()
				.filter(IceLibraryItemAccessor.class::isInstance)
				.map(i -> ((IceLibraryItemAccessor) i).getLibraryItem())
				.allMatch(i -> i.isSavedForAllSessions());
		
		if (!modelItems.isEmpty())
			initFromItem(modelItems.get(0));
		
		// Cleared last, so the item additions made while building the group do not count as edits.
		setModified(false);
		// From here on, new items added to the group are prepared through initItem.
		isInitialized = true;
	}
	
	/**
	 * Hook that lets a subclass copy shared values from the group's first item; the base does
	 * nothing.
	 */
	protected void initFromItem(IceLibraryItemEditorModel item) {
		
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Image getImage() {
		return image;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	public List<IceLibraryItemEditorModel> getItems() {
		return Collections.unmodifiableList(items);
	}
	
	public boolean isDeletable() {
		// True for an empty group, since allMatch holds when there are no items.
		return items.stream().allMatch(IceLibraryItemEditorModel::isDeletable);
	}
	
	public void addItem(IceLibraryItemEditorModel item) {
		addItemInternal(item);
		fireGroupChanged();
	}
	
	/**
	 * Items are prepared by initItem only after init, so items loaded while building the group are
	 * left as they are. Each item's change listener is replaced by one that reports a group
	 * change.
	 */
	protected void addItemInternal(IceLibraryItemEditorModel item) {
		if (isInitialized && item.isNewItem())
			initItem(item);
		items.add(item);
		item.setChangeListener(i -> fireGroupChanged());
		setModified(true);
	}
	
	/**
	 * Fires one group change for the whole batch instead of one per item.
	 */
	public void addItems(Collection<IceLibraryItemEditorModel> items) {
		items.forEach(this::addItemInternal);
		fireGroupChanged();
	}
	
	/**
	 * The item is queued for library removal only if it was in the group, but the group is marked
	 * modified and fires either way.
	 */
	public void removeItem(IceLibraryItemEditorModel item) {
		item.setChangeListener(null);
		if (items.remove(item))
			removedItems.add(item);
		setModified(true);
		fireGroupChanged();
	}
	
	public void applyChanges(IceLibrary library) throws IceLibraryEditorSavingChangeException {
		// An unmodified group does nothing; per isModified, a modified item also counts.
		if (!isModified()) return;
		for (IceLibraryItemEditorModel i : items) {
			i.applyChanges(library);
		}
		
		// Local storage is updated after item changes are applied and before removed items leave
		// the library.
		saveForAllSessions(library);
		
		for (IceLibraryItemEditorModel i : removedItems) {
			if (i instanceof IceLibraryItemAccessor) {
				String itemID = ((IceLibraryItemAccessor) i).getLibraryItem().getItemID();
				// Items with a null or empty ID are skipped.
				if (itemID != null && !itemID.isEmpty())
					library.removeItem(itemID);
			}
		}
		
		// Reached only when every step succeeded; on an exception the removals and the modified
		// flag stay pending.
		removedItems.clear();
		setModified(false);
	}
	
	/**
	 * Replaces any earlier criteria rather than adding to them. The entries are copied into the
	 * group's own list, so later changes to the caller's list do not reach it.
	 */
	public void applyFilter(List<IceLibraryEditorFilterCriteria> items) {
		filterCriteria.clear();
		filterCriteria.addAll(items);
	}
	
	public List<IceLibraryItemEditorModel> getFilteredItems() {
		return items.stream()
				.filter(i -> i.passesFilterCriteria(filterCriteria))
				.collect(Collectors.toList());
	}
	
	public boolean isModified() {
		// The group's own flag covers group-level edits and removals; item edits count through
		// each item's own flag.
		return isModified || getItems().stream().anyMatch(IceLibraryItemEditorModel::isModified);
	}
	
	protected void setModified(boolean isModified) {
		this.isModified = isModified;
	}
	
	public boolean isSavedForAllSessions() {
		return isSavedForAllSessions;
	}
	
	public void setSavedForAllSessions(boolean isSavedForAllSessions) {
		// Setting the current value again changes nothing and fires no event.
		if (isSavedForAllSessions != this.isSavedForAllSessions) {
			this.isSavedForAllSessions = isSavedForAllSessions;
			setModified(true);
			fireGroupChanged();
		}
	}
	
	protected void fireGroupChanged() {
		if (groupChangeListener != null) {
			groupChangeListener.accept(this);
		}
	}
	
	private void saveForAllSessions(IceLibrary library) throws IceLibraryEditorSavingChangeException {
		// When saved for all sessions, all library-backed items are written to local storage;
		// otherwise only those still marked as saved are removed from it. An IOException in either
		// branch is wrapped in the saving exception.
		if (isSavedForAllSessions) {
			List<IceLibraryItemShell> items = getItems().stream()
					.filter(IceLibraryItemAccessor.class::isInstance)
					.map(i -> ((IceLibraryItemAccessor) i).getLibraryItem())
					.collect(Collectors.toList());
			try {
				library.getInternalStorageManager().writeLocalItems(items);
			} catch (IOException e) {
				throw new IceLibraryEditorSavingChangeException(e.getMessage(), e);
			}
		} else {
			List<IceLibraryItemShell> items = getItems().stream()
					.filter(IceLibraryItemAccessor.class::isInstance)
					.map(i -> ((IceLibraryItemAccessor) i).getLibraryItem())
					.filter(i -> i.isSavedForAllSessions())
					.collect(Collectors.toList());
			try {
				library.getInternalStorageManager().removeLocalItems(items);
			} catch (IOException e) {
				throw new IceLibraryEditorSavingChangeException(e.getMessage(), e);
			}
		}
	}
	
	public void setGroupChangeListener(Consumer<IceLibraryEditorItemsGroupModel> groupChangeListener) {
		this.groupChangeListener = groupChangeListener;
	}

	public int getUseCount() {
		// Sum of the use counts of all items; zero for an empty group.
		return getItems().stream().mapToInt(i -> i.getUseCount()).sum();
	}
	
	protected abstract void initItem(IceLibraryItemEditorModel item);
	
	public abstract JPanel getGroupEditorPanel();
	
	public Set<String> collectFilterPossibleValues(List<String> attributeIds) {
		// Union of the possible values from every item, with duplicates merged by the set.
		return getItems().stream()
				.flatMap(i -> i.collectFilterPossibleValues(attributeIds).stream())
				.collect(Collectors.toSet());
	}
	
	protected abstract boolean doesSatisfyCriterion(List<String> criterionAttributeIDs, List<String> criterionValues);

	/**
	 * Stops at the first criterion the group fails. With no criteria, the group passes only if at
	 * least one item passes the item-level filter.
	 */
	public boolean passesFilterCriteria() {
		boolean passes = true;
		for (IceLibraryEditorFilterCriteria criterion : filterCriteria) {
			if (!doesSatisfyCriterion(criterion.getFilter().getDefinition().getAttributeIds(),
					criterion.getFilterValues())) {
				passes = false;
				break;
			}
		}
		
		return passes && !getFilteredItems().isEmpty();
	}
	
}
