/*
 * Defines what every search filter provides: a display name, a default filter text, a per-item
 * check and a flag for applying to all viewables. Subclasses compute their match set through a
 * synchronized public wrapper.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview.filters;

import java.util.Collection;

import net.lanmerex.icelib.ui.dataEditor.searchview.SearchItem;

public abstract class SearchFilter implements Comparable<SearchFilter>
{
	public abstract String getName();
	public abstract String getDefaultText();
	public abstract boolean validateSearchItem(SearchItem item);
	public abstract boolean shouldFilterAll();
	
	protected abstract Collection<String> recalculateFilterSynchronized(String filterText);
	/**
	 * Calls made through this method on one instance run one at a time.
	 */
	public final synchronized Collection<String> recalculateFilter(String filterText) {
		return recalculateFilterSynchronized(filterText);
	}
	
	@Override
	public int compareTo(SearchFilter o) {
		// Filters with equal default text compare as equal.
		return getDefaultText().compareTo(o.getDefaultText());
	}
}
