/*
 * Lists every world option under "Options" by id, with no creation entry, and supports an advanced
 * search that fills in each entry's sub-text. getAllSearchItems clears all sub-texts and drops the
 * cached advanced list. getAdvancedSearchItems rebuilds that list from the same entry objects, so
 * the two lists share items and each call changes what the other shows.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;

/**
 * This class displays search results for objects in one Matrix.
 */

public class OptionSearchMatrixView implements SearchViewable {

	Collection<SearchItem> searchItems;

	/**
	 * Last advanced result, valid for searchStyle and searchInput; null forces a rebuild.
	 */
	Collection<SearchItem> advancedItems;
	private int searchStyle = 0;
	private String searchInput;

	public OptionSearchMatrixView() {
		this(Solution.getWorldOptions().values());
	}

	public OptionSearchMatrixView(Collection<OptionObject> objectsList) {
		searchItems = compileSearchResults(objectsList);
	}

	public Collection<SearchItem> compileSearchResults(Collection<OptionObject> objects) {

		Collection<SearchItem> si = new Vector<SearchItem>();

		for (final OptionObject obj : objects) {
			SearchItem item = new SearchItem(obj.getId(), OptionObject.optionIcon) {

				@Override
				public void picked() {
				}
			};
			si.add(item);
		}

		return si;

	}

	public Collection<SearchItem> getAllItems() {
		return searchItems;
	}

	public Collection<SearchFilter> getSearchFilters() {
		Collection<SearchFilter> fs = new ArrayList<SearchFilter>();

		return fs;
	}

	public Collection<SearchItem> getAllSearchItems() {
		if (searchItems != null) {
			for (SearchItem s : searchItems) {
				s.setsubText(null);
			}
		}
		// Dropping the cache forces the next advanced search to rebuild, even with the same style
		// and input.
		advancedItems = null;
		return searchItems;
	}

	public Collection<SearchItem> getAdvancedSearchItems(int style, String input) {
		// Advanced results are cached. They are rebuilt only when none exist yet or when style
		// or input differs from the last search.
		if (advancedItems == null || searchStyle != style || !Objects.equals(searchInput, input)) {
			searchStyle = style;
			searchInput = input;
			advancedItems = new Vector<SearchItem>();
			// Style 1 shows each option's description; any other style looks up the attribute
			// named by input and leaves out options without it. For example, input "cost" keeps
			// only options with a "cost" attribute and shows that attribute's value.
			if (style == 1) {
				for (SearchItem s : searchItems) {
					OptionObject option = Solution.getWorldOptions().get(s.getText());

					if (option != null) {
						String word = option.getDescription();

						s.setsubText(word);
						advancedItems.add(s);
					}
				}
			} else {
				for (SearchItem s : searchItems) {
					OptionObject option = Solution.getWorldOptions().get(s.getText());

					if (option != null) {
						Attribute word = option.getAttributeList().get(input);

						if (word != null) {
							s.setsubText(word.getValueAsString());
							advancedItems.add(s);

						}
					}
				}
			}
		}
		return advancedItems;
	}

	@Override
	public String getText() {
		return "Options";
	}

}
