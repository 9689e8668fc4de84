/*
 * Table model over option entries: column 0 shows each key and the other column the option's
 * description, both read from the filtered entry list. filterTable rebuilds that list from all
 * entries by regular-expression match and then sorts it.
 */
package net.dalmedex.catalogs.authoring.tools;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import net.lanmerex.icelib.main.OptionObject;

public class OptionsTableModel extends DataEditorViewableTableModel {

	public OptionsTableModel(HashMap<String, Object> data) {
		super(data);
	}
	
	@Override
	public Object getValueAt(int rowIndex, int vColIndex) {
		Object value = null;
		// Column 0 shows the option key, the other column its description.
		if (vColIndex == 0) {
			value = filteredSet.get(rowIndex).getKey();
		} else {
			value = ((OptionObject)filteredSet.get(rowIndex).getValue()).getDescription();
		}
		
		return value;
	}
	
	@Override
	protected void filterTable(String filterValue) {
		// The filter and the text are both lowercased, so matching ignores case, and matches needs
		// the whole string to fit: "ab" matches only "ab", while "ab.*" also matches "abcd".
		String filter = filterValue.toLowerCase();
		synchronized (filteredSet) {
			filteredSet.clear();
			
			try {
				for (Map.Entry<String, Object> it : set) {
					boolean found = false;
					if (it.getKey().toLowerCase().matches(filter)) {
						filteredSet.add(it);
						found = true;
					}
					// The description is tried only when the key missed, so an entry is added at
					// most once.
					if (!found) {
						String desc = ((OptionObject)it.getValue()).getDescription();
						if (desc != null && desc.toLowerCase().matches(filter)) {
							filteredSet.add(it);
						}
					}
				}
			} catch (PatternSyntaxException pse) {
				// an invalid filter pattern stops the matching
			}
			// Sorting runs even after an invalid pattern, which leaves the list empty because the
			// first match attempt throws.
			sortFilteredSet();
		}
	}
	
}
