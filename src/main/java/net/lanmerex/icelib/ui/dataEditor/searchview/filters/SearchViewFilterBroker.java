/*
 * Gathers each viewable's search filters once at construction, keyed by the viewable's text. It
 * then serves them either per viewable or as one combined list of the filters flagged to apply to
 * all viewables.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview.filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.ui.dataEditor.searchview.SearchViewable;

public class SearchViewFilterBroker {
	private Map< String, Collection<SearchFilter> > searchFilterMap;
	
	public SearchViewFilterBroker(Collection<SearchViewable> viewables) {
		initSearchViewFilterMap(viewables);
	}
	
	private void initSearchViewFilterMap(Collection<SearchViewable> viewables) {
		searchFilterMap = new HashMap< String, Collection<SearchFilter> >();
		// Viewables with the same text overwrite each other's entry, so the last one iterated
		// wins.
		for (SearchViewable viewable : viewables) searchFilterMap.put(viewable.getText(), viewable.getSearchFilters());
	}
	
	/**
	 * The lookup goes by text, so a viewable not seen at construction yields null rather than an
	 * empty collection.
	 */
	public Collection<SearchFilter> getSearchFilters(SearchViewable viewable) { return searchFilterMap.get(viewable.getText()); }
	
	public Collection<SearchFilter> getAllSearchFilters() {
		// Order follows HashMap key iteration and is not defined. A filter listed under two keys
		// is added twice.
		Collection<SearchFilter> allFilters = new ArrayList<SearchFilter>();
		for (String viewableText : searchFilterMap.keySet()) 
			for (SearchFilter filter : searchFilterMap.get(viewableText)) 
				if (filter.shouldFilterAll()) allFilters.add(filter);
		return allFilters;
	}
}
