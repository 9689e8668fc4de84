/*
 * Shows a map of options in a filterable table and marks in blue the keys of options that have no
 * possible types. updateOptions rebuilds both the table model and the set of such keys from a map.
 * checkParents and setOptionNowHasParents later shrink that set as options gain types, and the
 * cell renderer reads it each time a cell is drawn.
 */
package net.dalmedex.catalogs.authoring.tools;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.lanmerex.icelib.main.OptionObject;

public class OptionsTable extends DataEditorViewerTable {

	/**
	 * The caller's map itself, used to look up the option for a selected key.
	 */
	HashMap<String, OptionObject> options;
	/**
	 * Holds only keys whose option had no possible types when last checked; every value stored is
	 * true.
	 */
	HashMap<String, Boolean> hasNoParents = new HashMap<String, Boolean>();
	public OptionsTable(HashMap<String, OptionObject> data) {
		updateOptions(data);
		setDefaultRenderer(String.class, new MyCellRenderer());
	}

	public OptionObject getSelectedOption() {
		OptionObject selected = null;
		int[] rows = getSelectedRows();
		if (rows != null && rows.length > 0) {
			// Only the first selected row counts; the value in its column 0 is looked up as a key
			// in options, so a key not found there gives null.
			selected = options.get(tModel.getValueAt(rows[0], 0));
		}
		
		return selected;
	}
	
	public void updateOptions(HashMap<String, OptionObject> data) {
		this.options = data;
		hasNoParents.clear();
		// The model takes Object values, so the entries are put into a map of that type.
		HashMap<String, Object> options = new HashMap<String, Object>();
		for (Map.Entry<String, OptionObject> oo : data.entrySet()) {
			Vector<?> v = oo.getValue().getAllPossibleTypesForOption();
			if (v == null || v.size() <= 0) {
				hasNoParents.put(oo.getKey(), true);
			}
			options.put(oo.getKey(), oo.getValue());
		}
		initializeTable(new OptionsTableModel(options));
	}
	
	public void checkParents() {
		ArrayList<String> parents = new ArrayList<String>();
		for (Map.Entry<String, Boolean> entry : hasNoParents.entrySet()) {
			OptionObject oo = this.options.get(entry.getKey());
			Vector<?> v = oo.getAllPossibleTypesForOption();
			if (v != null && v.size() > 0) {
				parents.add(entry.getKey());
			}
		}
		// Keys are removed after the loop, since removing while iterating the entry set would
		// throw ConcurrentModificationException.
		for (String key : parents) {
			hasNoParents.remove(key);
		}
	}
	
	public void setOptionNowHasParents(String key) {
		hasNoParents.remove(key);
	}
	
	public class MyCellRenderer extends JLabel implements TableCellRenderer {
	    public MyCellRenderer() {
	    	// Opaque, so the background set for each cell is actually painted.
	    	setOpaque(true);
	    }
	    @Override
	    public Component getTableCellRendererComponent(JTable table,
	            Object value,
	            boolean isSelected,
	            boolean hasFocus,
	            int rowIndex, int vColIndex) {
	       
	    	if (isSelected) {
	    		setBackground(new Color(255,255,210));
	    	} else {
	    		setBackground(Color.white);
	    	}
	    	// The text is read from the table rather than from value.
	    	String valueObj = (String)table.getValueAt(rowIndex, vColIndex);
	    	// options without parent types are shown in blue
	    	if (vColIndex == 0) {
	    		Boolean hasNoParent = hasNoParents.get(valueObj);
	    		if (hasNoParent != null && hasNoParent) {
	    			setForeground(Color.blue);
	    		} else {
	    			setForeground(Color.black);
	    		}
	    	}
	    	if (valueObj != null) {
	    		setText(valueObj);
	    	} else {
	    		setText("");
	    	}
	    	
	        // Since the renderer is a component, return itself
	      return this;
	    }
	}
}
