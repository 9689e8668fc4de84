/*
 * Lists lightweight types under "LWTypes": a "(New LWType)" entry first, then one entry per type
 * labelled with its id, each handing its type object to the abstract lwTypePicked. The creation
 * entry asks LightWeightTypeObject to create a type for the editor's current database and forwards
 * it only when the result is non-null. The static removeFromCollection gives the world's
 * lightweight types minus a given collection.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;

/**
 * This class displays search results for objects in one Matrix.
 */

public abstract class LWTypeSearchView implements SearchViewable {

	private Collection<SearchItem> searchItems;

	public LWTypeSearchView() {
		// Uses the world's lightweight types as they stand at construction; types added later need
		// a new view.
		this(Solution.getWorldLightWeightTypes().values());
	}

	public LWTypeSearchView(Collection<LightWeightTypeObject> typeObjectsList) {
		searchItems = compileSearchResults(typeObjectsList);
	}

	public Collection<SearchItem> compileSearchResults(Collection<LightWeightTypeObject> objects) {

		Collection<SearchItem> si = new Vector<SearchItem>();

		si.add(createNewLWTypeSearchItem());

		for (final LightWeightTypeObject obj : objects) {
			SearchItem item = new SearchItem(obj.getId(), LightWeightTypeObject.lwTypeIcon) {
				@Override
				public void picked() {
					lwTypePicked(obj);
				}
			};
			si.add(item);
		}

		return si;

	}

	@Override
	public String getText() {
		return "LWTypes";
	}

	public abstract void lwTypePicked(LightWeightTypeObject lwTypeObject);

	public Collection<SearchFilter> getSearchFilters() {
		Collection<SearchFilter> fs = new ArrayList<SearchFilter>();

		return fs;
	}

	public Collection<SearchItem> getAllSearchItems() {
		return searchItems;
	}

	public static Collection<LightWeightTypeObject> removeFromCollection(
	    Collection<LightWeightTypeObject> lTypes) {
		// Works on a clone, so removing entries from its values view leaves the world map
		// unchanged.
		HashMap<String, LightWeightTypeObject> typeMap = (HashMap<String, LightWeightTypeObject>) Solution
		        .getWorldLightWeightTypes().clone();
		Collection<LightWeightTypeObject> types = typeMap.values();
		if (types != null) {
			// For example, world types A, B and C with lTypes holding B yield A and C; types not
			// present are skipped.
			for (LightWeightTypeObject type : lTypes) {
				if (types.contains(type)) {
					types.remove(type);
				}
			}
		}
		return typeMap.values(); /*
								 * "types" is a view of the cloned map's values,
								 * so removals from it are already reflected
								 * here.
								 */
	}

	private SearchItem createNewLWTypeSearchItem() {
		SearchItem si = new SearchItem("(New LWType)", LightWeightTypeObject.lwTypeIcon) {
			@Override
			public void picked() {
				LightWeightTypeObject o = LightWeightTypeObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);
				if (o != null) {
					lwTypePicked(o);
				}
			}
		};
		return si;
	}

}
