/*
 * Swing list model over a private copy of a collection of items, with methods that add, remove,
 * replace and repaint entries while firing the matching list events. The list is null until
 * setItems is called; until then the model reports size zero.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.list.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

public class IceLibraryEditorGenericItemsListModel<T> extends AbstractListModel<T> {
	
	private static final long serialVersionUID = 1L;

	private List<T> items;
	
	@Override
	public int getSize() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public T getElementAt(int index) {
		T item = null;
		
		// Out-of-range indices at or beyond the size give null rather than an exception.
		if(this.items != null && index < this.items.size()) {
			item = this.items.get(index);
		}
		
		return item;
	}
	
	public void setItems(final Collection<T> items) {
		this.items = new ArrayList<>(items);
		// On an empty collection the range is 0 to -1.
		fireContentsChanged(this, 0, this.items.size()-1);
	}
	
	public void refreshItems(final Collection<T> items) {
		for(T item : items) {
			// Matches items by equals; items not present are skipped.
			int index = this.items.indexOf(item);
			if(index >= 0) fireContentsChanged(this, index, index);
		}
	}
	
	public void addItems(final Collection<T> items) {
		this.items.addAll(items);
		// The new items sit at the end: with 3 items and 2 added, the event covers indices 3 to 4.
		fireIntervalAdded(this, this.items.size()-items.size(), this.items.size()-1);
	}
	
	public void removeItems(final Collection<T> items) {
		for(T item : items) {
			int index = this.items.indexOf(item);
			// Removes the first equal item and fires one event per removed item, at the index it
			// had at that moment.
			this.items.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}
}
