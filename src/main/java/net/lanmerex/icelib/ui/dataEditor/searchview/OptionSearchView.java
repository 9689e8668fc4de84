/*
 * Lists options under "Options": a "(New Option)" entry first, then one per given option labelled
 * with its id, each passing its option to the abstract optionPicked. Advanced search reuses these
 * same entries, setting sub-texts on them and caching the filtered list until style or input
 * changes; getAllSearchItems clears the sub-texts and the cache. The creation entry forwards a new
 * option only when OptionObject.createNew returns non-null.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;

/**
 * This class displays search results for options in one Matrix.
 */

public abstract class OptionSearchView implements SearchViewable {

	Collection<SearchItem> searchItems;
	
	/**
	 * Cached advanced result; null means it must be rebuilt on the next advanced search.
	 */
	Collection<SearchItem> advancedItems;
	private int searchStyle = 0;
	private String searchInput;

	public OptionSearchView() {
		this(Solution.getWorldOptions().values());
	}

	public OptionSearchView(Collection<OptionObject> objectsList) {
		searchItems = compileSearchResults(objectsList);
	}

	public Collection<SearchItem> compileSearchResults(Collection<OptionObject> objects) {

		Collection<SearchItem> si = new Vector<SearchItem>();

		si.add(createNewOptionSearchItem());
		
		for (final OptionObject obj : objects) {
			SearchItem item = new SearchItem(obj.getId(), OptionObject.optionIcon) {
				@Override
				public void picked() {
					optionPicked(obj);
				}
			};
			si.add(item);
		}

		return si;

	}

	@Override
	public String getText() {
		return "Options";
	}

	public abstract void optionPicked(OptionObject optionObject);

	public Collection<SearchFilter> getSearchFilters() {
		Collection<SearchFilter> fs = new ArrayList<SearchFilter>();

		return fs;
	}

	public Collection<SearchItem> getAllSearchItems() {
		if(searchItems!=null){
			for(SearchItem s: searchItems){
				s.setsubText(null);
			}
		}
		// Clearing the cache keeps a later advanced search from returning entries whose sub-text
		// was just wiped.
		advancedItems = null;
		return searchItems;
	}

		public Collection<SearchItem> getAdvancedSearchItems(int style, String input){
			// The cached advanced list is rebuilt only when it is absent or style or input differs
			// from the last search.
			if (advancedItems == null || searchStyle != style || !Objects.equals(searchInput, input)) {
				advancedItems = new Vector<SearchItem>();
				searchStyle = style;
				searchInput = input;
				// Style 1 sets each entry's sub-text to its option's description; other styles use
				// the value of the attribute named by input and leave out options lacking it.
				if (style == 1) {
					for (SearchItem s : searchItems) {
						// The lookup is by entry text, so the "(New Option)" entry is kept only if
						// some world option has that id.
						OptionObject option = Solution.getWorldOptions().get(s.getText());
					
						
						if (option != null) {
							String word = option.getDescription();
							s.setsubText( word);
							advancedItems.add(s);
							}
						}
					}
						else {
							for (SearchItem s : searchItems) {
							OptionObject option = Solution.getWorldOptions().get(s.getText());
						
						
							if (option != null) {
								Attribute word = option.getAttributeList().get(
								input);
						
							if (word != null) {
								s.setsubText( word.getValueAsString());
								advancedItems.add(s);
								
								}
						}
							}
						}
				}
	       return advancedItems;
		}

	private SearchItem createNewOptionSearchItem() {
		SearchItem si = new SearchItem("(New Option)", OptionObject.optionIcon) {
			@Override
			public void picked() {
				OptionObject o = OptionObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);
				if (o != null) {
					optionPicked(o);
				}
			}
		};
		return si;
	}
	
}
