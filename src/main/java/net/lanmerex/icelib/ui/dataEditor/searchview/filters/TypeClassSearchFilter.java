/*
 * Turns the filter text into a regular expression and scans every world type for entity classes
 * whose own name, superclass names or implemented interface names match it. Matching class names
 * are kept in a sorted set. validateSearchItem later checks type items against that set.
 * Recalculation must run before validation narrows anything, because until then every item passes.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview.filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icelib.main.EntityClass;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchItem;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;

public class TypeClassSearchFilter extends SearchFilter {
	/**
	 * Holds the names matched by the last recalculation. It is null before the first one, and
	 * every item validates as true while it is null.
	 */
	private SortedSet<String> matchingClassStrings;
	
	@Override
	public String getName() { return "Class Type Filter"; }

	@Override
	public String getDefaultText() { return "*"; }

	@Override
	public boolean shouldFilterAll() { return false; }

	@Override
	public Collection<String> recalculateFilterSynchronized(String filterText) {
		// The set is reused and cleared, so each call replaces the previous result entirely.
		if (matchingClassStrings == null) matchingClassStrings = new TreeSet<String>();
		matchingClassStrings.clear();
		
		// Both the pattern and the class names are lowercased, which makes matching
		// case-insensitive. String.matches requires the whole name to match, not just a substring.
		filterText = SearchView.getRegExpString(filterText).toLowerCase();
		for (TypeObject type : Solution.getWorldTypes().values()) {
			EntityClass entityClass = type.getMyEntityClass();
			// Types without an entity class can never match and are skipped.
			if (entityClass == null) continue;

			try {
				Class<?> innerClass = entityClass.getEntityClass();
				if (doesClassMatch(innerClass, filterText)) {
					try {
						matchingClassStrings.add(innerClass.getName());						
					} catch (NullPointerException e) {
						System.out.println(innerClass.getName());
						e.printStackTrace();
					}
				}
			} catch (ClassNotFoundException e) {}
		}
		
		// Returns a sorted copy, so callers never hold the live set that the next recalculation
		// clears.
		Collection<String> myCollection = new ArrayList<String>();
		myCollection.addAll(matchingClassStrings);
		return myCollection;
	}
	
	/**
	 * Climbs from the class through each superclass to Object. At every level it tests the class
	 * name and then the interfaces that level declares directly. Interfaces extended by those
	 * interfaces are not visited.
	 */
	private boolean doesClassMatch(Class<?> someClass, String filterText) throws ClassNotFoundException {
		Class<?> superclass = someClass;
		while (superclass != null) {
			if (superclass.getName().toLowerCase().matches(filterText)) return true;
			else {
				Class<?>[] interfaces = superclass.getInterfaces();
				for (Class<?> anInterface : interfaces) 
					if (anInterface.getName().toLowerCase().matches(filterText)) return true;
					else continue;
								
				superclass = superclass.getSuperclass();
			}
		}
		return false;
	}

	@Override
	public boolean validateSearchItem(SearchItem item) {
		// Defaults to true, so items without the type icon, and names not found among world types,
		// stay visible.
		boolean shouldFilterOut = true;
		
		if (matchingClassStrings != null && item.getIcon() == TypeObject.typeIcon) {
			Object type = Solution.getWorldTypes().get(item.getText());
			if (type != null) {
				EntityClass entityClass = ((TypeObject)type).getMyEntityClass();
				// Keeps the item only if its entity class's string form is in the matched set.
				if (entityClass != null) shouldFilterOut = matchingClassStrings.contains(entityClass.toString());
			}
		}
		
		return shouldFilterOut;
	}

}
