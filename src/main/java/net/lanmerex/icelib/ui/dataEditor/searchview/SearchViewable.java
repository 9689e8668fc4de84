package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.Collection;

import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;

/**
 * Interface for search objects.
 */
public interface SearchViewable 
{
	/**
	 * @return Text that will be displayed in an associated display area.
	 */
	public String getText();

	/**
	 * Associated search items.
	 * @return Collection of search items.
	 */
	public Collection<SearchItem> getAllSearchItems();	

	/**
	 * @return Filters applied when determining if searchItems should be included in search results.
	 */
	public Collection<SearchFilter> getSearchFilters();

}
