package net.dalmedex.catalogs.authoring.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * A simple table showing the user a list of classes to pick from.
 *
 */
public class ClassesTable extends DataEditorViewerTable {

	/**
	 * Constructor.
	 * 
	 * @param classes
	 */
	public ClassesTable(HashMap<String,String> classes) {
		// The entries are copied because initializeTable takes HashMap<String,Object>, and
		// HashMap<String,String> is not assignable to it.
		HashMap<String,Object> copiedClasses = new HashMap<String,Object>();
		Iterator<Entry<String,String>> it = classes.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String,String> e = it.next();
			copiedClasses.put(e.getKey(),e.getValue());
		}
		initializeTable(copiedClasses);
	}

	public void filterBySelected(OptionsTable optionsTable, Class<?> filterClass) {
		tModel.filterTableBySelected(optionsTable,filterClass);
		resizeTable();
		this.updateUI();
		this.validate();
		this.repaint();
	}

	/**
	 * The single value selected.
	 * @return
	 */
	public String getSelectedClass() {
		String s = null;
		// Only the first selected row counts. Column 0 holds the key, as every column of the model
		// does.
		int[] selected = this.getSelectedRows();
		if (selected != null && selected.length > 0) {
			s = (String) tModel.getValueAt(selected[0],0);
		}
		return s;
	}

}
