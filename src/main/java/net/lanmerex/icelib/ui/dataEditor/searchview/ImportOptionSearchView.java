/*
 * Offers a single "(New Import Option)" entry under "Import Options". Choosing it asks
 * OptionObject to create a new import option for the editor's current database and passes the
 * result to the abstract importOptionPicked. No existing options are listed and no filters are
 * offered.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;

/**
 * This class displays search results for options in one Matrix.
 */

public abstract class ImportOptionSearchView implements SearchViewable {

	private Collection<SearchItem> searchItems;

	public ImportOptionSearchView() {
		Collection<SearchItem> searchItems = new Vector<SearchItem>();
		searchItems.add(createNewImportOptionSearchItem());

		this.searchItems = searchItems;
	}

	@Override
	public String getText() {
		return "Import Options";
	}

	public abstract void importOptionPicked(OptionObject option);

	public Collection<SearchFilter> getSearchFilters() {
		return new ArrayList<SearchFilter>();
	}

	public Collection<SearchItem> getAllSearchItems() {
		return searchItems;
	}

	private SearchItem createNewImportOptionSearchItem() {
		SearchItem si = new SearchItem("(New Import Option)", OptionObject.optionIcon) {
			@Override
			public void picked() {
				OptionObject o = OptionObject.createNewImportOption(DataEditorMainFrame.CURRENT_DATABASE);
				// A null result from createNewImportOption is ignored, so the subclass is only
				// called with a created option.
				if (o != null) {
					importOptionPicked(o);
				}
			}
		};
		return si;
	}

}
