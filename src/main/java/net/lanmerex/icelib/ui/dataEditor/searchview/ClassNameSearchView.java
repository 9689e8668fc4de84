/*
 * Builds the entries shown under "Classes": a "(New Class)" entry first, then one per class name,
 * each passing its name to the abstract classPicked. The new-class entry prompts for a name,
 * rejects names already in the solution's class listing and loads the class through the plugin
 * manager's instantiator. Only if loading succeeds does it log an INSERT for the current database,
 * add the name to the listing and pick it.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.plugin.PluginManager;

/**
 * This class displays search results for class Names in one Matrix.
 */

public abstract class ClassNameSearchView implements SearchViewable {

	private Collection<SearchItem> searchItems;

	/**
	 * Takes the names from the solution's global class listing as it stands at construction; names
	 * added later need a new view.
	 */
	public ClassNameSearchView(String currentDatabase) {
		this(Solution.getClassListing(), currentDatabase);
	}

	public ClassNameSearchView(Collection<String> classNamesList, String currentDatabase) {
		searchItems = compileSearchItems(classNamesList, currentDatabase);
	}

	public String getText() {
		return "Classes";
	}

	public abstract void classPicked(String classname);

	private Collection<SearchItem> compileSearchItems(Collection<String> classes,
	        final String currentDatabase) {

		Collection<SearchItem> si = new Vector<SearchItem>();

		// Added before the loop so the creation entry always comes first, ahead of the supplied
		// names in their iteration order.
		si.add(createNewClassSearchItem(currentDatabase));

		for (final String classObj : classes) {
			SearchItem item = new SearchItem(classObj, null) {
				@Override
				public void picked() {
					classPicked(classObj);
				}
			};
			si.add(item);
		}

		return si;
	}

	public Collection<SearchFilter> getSearchFilters() {
		Collection<SearchFilter> s = new ArrayList<SearchFilter>();

		return s;
	}

	public Collection<SearchItem> getAllSearchItems() {
		return searchItems;
	}

	private SearchItem createNewClassSearchItem(final String currentDatabase) {
		SearchItem si = new SearchItem("(New Class)", null) {
			@Override
			public void picked() {
				Class<?> classValue = null;
				String classNameInput = IceOptionPane.showInputDialog(
				        DataEditorMainFrame.getInstance(), "Enter New Class Name");
				// When the dialog returns null, nothing is shown, logged or picked.
				if (classNameInput != null) {
					if (Solution.getClassListing().contains(classNameInput)) {
						IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
						        "Class name already exists! Class Name = \"" + classNameInput + "\"");
					} else {
						try {
							// Loading comes first, so a name with no loadable class never reaches
							// the query log or the listing.
							classValue = PluginManager.getIceClassInstantiator().forName(classNameInput);
							String createNew = "INSERT INTO classes VALUES('" + classNameInput + "');";
							QueryLogger.getInstance(Solution.getDBIndex(currentDatabase)).log(createNew);
							Solution.getClassListing().add(classNameInput);
							classPicked(classNameInput);
						} catch (ClassNotFoundException cnfx) {
							IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
							        "Class file does not Exist! Class Name = \"" + classNameInput + "\" must exist as file!");
							// On either load failure the subclass still gets a callback, with null
							// instead of a name.
							classPicked(null);
						} catch (NoClassDefFoundError ncdfx) {
							IceOptionPane
							        .showMessageDialog(
							                DataEditorMainFrame.getInstance(),
							                "Class has hierarchy issues! Class Name = \""
							                        + classNameInput
							                        + "\" had this problem: " + ncdfx.getMessage());
							classPicked(null);
						}
					}
				}
			}
		};
		return si;
	}

}
