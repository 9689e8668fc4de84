/*
 * A Swing table model shows a filtered, sorted subset of a map's entries, one row per entry. The
 * rows list starts empty, so the table has no rows until one of the two filter methods runs; each
 * of those methods clears and rebuilds the list under a lock on it, then sorts it by key without
 * regard to case. Listener registration is ignored, so the owning table repaints and updates
 * itself after each filter.
 */
package net.dalmedex.catalogs.authoring.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Facilitates a DataEditor Table.
 * 
 */
class DataEditorViewableTableModel implements TableModel {

	/**
	 * The map's entry set view, so entries added to the map later are picked up by the next
	 * filter.
	 */
	Set<Entry<String,Object>> set;
	/**
	 * Rows currently shown; a row index is a position in this list.
	 */
	ArrayList<Entry<String,Object>> filteredSet;

	/**
	 * Initialize the TableModel.
	 * @param dataParts
	 */
	public DataEditorViewableTableModel(HashMap<String,Object> dataParts) {
		set = dataParts.entrySet();
		filteredSet = new ArrayList<Entry<String,Object>>();
	}

	@Override
	public int getRowCount() {
		return filteredSet.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "Part";
		} else if (columnIndex == 1) {
			return "Description";
		} else {
			return null;
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Every column shows the entry's key; the value is never read here.
		return filteredSet.get(rowIndex).getKey();
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

	}

	@Override
	public void addTableModelListener(TableModelListener l) {

	}

	@Override
	public void removeTableModelListener(TableModelListener l) {

	}

	/**
	 * Sort the filtered entries by key, ignoring case.
	 */
	void sortFilteredSet() {
		@SuppressWarnings("unchecked")
		Entry<String, Object>[] a = new Entry[filteredSet.size()];
		filteredSet.toArray(a);
		Arrays.sort(a, new Comparator<Entry<String,Object>>() {
			@Override
			public int compare(Entry<String, Object> arg0,
					Entry<String, Object> arg1) {
				return arg0.getKey().compareToIgnoreCase(arg1.getKey());
			}
		});
		filteredSet.clear();
		for (int i = 0; i < a.length; i++) {
			filteredSet.add(a[i]);
		}
	}

	/**
	 * Simplify a table by applying a regex to remove data that doesn't match.
	 * @param filter
	 */
	protected void filterTable(String filter) {
		// Lowercasing both pattern and keys makes the match case-insensitive.
		filter = filter.toLowerCase();
		synchronized (filteredSet) {
			filteredSet.clear();
			// An invalid pattern throws on the first matches call, before anything is added, so
			// the table ends up empty.
			try {
				for (Entry<String,Object> entry : set) {
					String k = entry.getKey().toLowerCase();
					// matches needs the whole key to match, which is why callers wrap the pattern
					// in ".*".
					if (k.matches(filter)) {
						filteredSet.add(entry);
					}
				}
			} catch (PatternSyntaxException e) {
				//Don't care
			}
			sortFilteredSet();
		}
	}

	/**
	 * Filter the table to the entries whose key names a class assignable to filterClass.
	 * @param optionsTable
	 * @param filterClass
	 */
	public void filterTableBySelected(OptionsTable optionsTable, Class<?> filterClass) {
		synchronized (filteredSet) {
			filteredSet.clear();
			int[] selected = optionsTable.getSelectedRows();
			for (int i : selected) {
			}
			for (Entry<String,Object> entry : set) {
				String className = entry.getKey();
				boolean meetsRequirements = true;
				try {
					// Each key is loaded as a class name; a key that cannot be loaded is dropped
					// instead of failing the filter.
					meetsRequirements &= filterClass.isAssignableFrom(Class.forName(className));
				} catch (ClassNotFoundException e) {
					meetsRequirements = false;
				}
				if (meetsRequirements) {
					filteredSet.add(entry);
				}
			}
			sortFilteredSet();
		}
	}

	boolean isInstance(Object o, String className) {
		boolean isInstance = false;
		try {
			// Returns false when the named class cannot be loaded.
			isInstance = Class.forName(className).isInstance(o);
		} catch (ClassNotFoundException e) {
		}
		return isInstance;
	}

}
