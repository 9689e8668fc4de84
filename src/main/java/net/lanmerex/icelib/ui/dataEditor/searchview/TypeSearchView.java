/*
 * Offers types as search items for a search dialog: the first item creates a new type in the
 * current database, and each other item stands for one given type. Both kinds call the abstract
 * typePicked, which subclasses implement. The items are built once in the constructor, by default
 * from all world types, and a type class filter is supplied for narrowing them.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.TypeClassSearchFilter;

public abstract class TypeSearchView implements SearchViewable 
{
	private Collection<SearchItem> searchItems;
	
	public TypeSearchView() {
		this(Solution.getWorldTypes().values());
	}
	
	public TypeSearchView(Collection<TypeObject> types) {
		searchItems = compileSearchResults(types);
	}
	
	/**
	 * The "(New Type)" entry always comes first, followed by one item per type labelled with its
	 * id.
	 */
	public Collection<SearchItem> compileSearchResults(Collection<TypeObject> types) {
		Collection<SearchItem> searchItems = new Vector<SearchItem>();
		
		searchItems.add(createNewTypeSearchItem(DataEditorMainFrame.CURRENT_DATABASE));
		for (final TypeObject typeObject : types) {
			SearchItem searchItem = new SearchItem(typeObject.getId(), TypeObject.typeIcon) {
				public void picked() {
					typePicked(typeObject);
				}
			};
			searchItems.add(searchItem);
		}
		return searchItems;		
	}
	
	private SearchItem createNewTypeSearchItem(final String databaseKey) {
		return new SearchItem("(New Type)", TypeObject.typeIcon){
			public void picked() {
				// typePicked is called only when createNew returns a type.
				TypeObject newTypeObject = TypeObject.createNew(databaseKey);
				if (newTypeObject != null) {
					typePicked(newTypeObject);
				}
			}
		};
	}

	public Collection<SearchItem> getAllSearchItems() {
		return searchItems;
	}
	
	public abstract void typePicked(TypeObject typeObject);

	public String getText() {
		return "Types";
	}

	/**
	 * Works on a shallow copy of the world type map, so removing entries through the copy's values
	 * view leaves the shared map unchanged. It returns the world types that are not in the given
	 * collection.
	 */
	public static Collection<TypeObject> removeFromCollection(final Collection<TypeObject> typeObjects) {
		HashMap<String, TypeObject> worldTypes = (HashMap<String, TypeObject>) Solution.getWorldTypes().clone();
		Collection<TypeObject> resultingTypes = worldTypes.values();
		if (resultingTypes != null) {
			for (TypeObject typeObject : typeObjects) {
				if (resultingTypes.contains(typeObject)) {
					resultingTypes.remove(typeObject);
				}
			}
		}
		return worldTypes.values();
	}

	@Override
	public Collection<SearchFilter> getSearchFilters() {
		Collection<SearchFilter> searchFilters = new ArrayList<SearchFilter>();
		searchFilters.add(new TypeClassSearchFilter());
		return searchFilters;
	}
}
