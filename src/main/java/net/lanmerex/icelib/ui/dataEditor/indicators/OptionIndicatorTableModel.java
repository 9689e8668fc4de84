/*
 * Read-only table model over a vector of OptionIndicatorSets, with one row per set. The first
 * column holds the option ID, followed by one column per priority of the first set, then one per
 * non-priority indicator key found in any set, in first-seen order. setData builds the headers and
 * must be called before the columns are used. Each cell is looked up in its set's valuepairs by
 * its column header.
 */
package net.lanmerex.icelib.ui.dataEditor.indicators;

import java.util.Collection;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import net.lanmerex.icelib.main.Priority;

public class OptionIndicatorTableModel extends AbstractTableModel {
	Vector<OptionIndicatorSet> optionSet;
	Vector<String> headers = new Vector<String>();

	public void setData(Vector<OptionIndicatorSet> _optionSet) {
		optionSet = _optionSet;
		calcHeaders();
		// The structure-change event makes the JTable rebuild its columns from the new headers,
		// not just its rows.
		fireTableStructureChanged();
		fireTableDataChanged();
		fireTableChanged(new TableModelEvent(this));
	}

	@Override
	public int getColumnCount() {
		return headers.size();
	}

	@Override
	public int getRowCount() {
		return optionSet == null ? 0 : optionSet.size();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return super.isCellEditable(row, col);
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (row >= 0 && row < getRowCount()) {
			if (col == 0) {
				return optionSet.elementAt(row).option.getId();
			} else {
				OptionIndicatorSet set = optionSet.elementAt(row);

				String headerKey = attrKeyForIndex(col);
				// A set lacking that key returns null, which appears as an empty cell.
				return set.valuepairs.get(headerKey);
			}
		} else {
			return null;
		}
	}

	/**
	 * An out-of-range column gives an empty key instead of an exception, and no set holds that key
	 * unless one was stored under it.
	 */
	private String attrKeyForIndex(int col) {
		String key = "";
		try {
			key = headers.elementAt(col);
		} catch (RuntimeException re) {
		}
		return key;
	}

	/**
	 * Expects optionSet to be non-null, so setData must be given a vector, which may be empty.
	 */
	private void calcHeaders() {
		headers.clear();
		headers.add("Option");
		
		// Priority columns come from the first set only and only when there is at least one set.
		if (!optionSet.isEmpty()) {
			for (Priority priority : optionSet.firstElement().priorities) {
				headers.add(priority.getAttributeID());
			}
		}
		for (OptionIndicatorSet option : optionSet) {
			Collection<String> indicators = option.getNonPriorityIndicators();
			for (String indicator : indicators) {
				// Element 0 is the text before the first colon, e.g. "size:3" gives "size".
				String[] attrValue = indicator.split(":");
				// The contains check keeps each key to one column even when many sets share it.
				if (!headers.contains(attrValue[0])) {
					headers.add(attrValue[0]);
				}
			}
		}
	}

	@Override
	public String getColumnName(int column) {
		return headers.elementAt(column);
	}

	@Override
	public void setValueAt(Object value, int arg1, int arg2) {
	}
}
