/*
 * Recomputes the table's row heights whenever the column model reports a margin change, which
 * includes column width changes, and ignores the other column model events.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.table;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class TableColumnWidthListener implements TableColumnModelListener {
	
	/**
	 * The table whose row heights are refreshed; it is set once by the constructor.
	 */
	private CatalogItemsTable table = null;
	
	public TableColumnWidthListener(CatalogItemsTable table) {
		this.table = table;
	}

	@Override
	public void columnMarginChanged(ChangeEvent event) {
		table.updateRowHeights();
	}

	@Override
	public void columnMoved(TableColumnModelEvent event) {}

	@Override
	public void columnAdded(TableColumnModelEvent event) {}

	@Override
	public void columnRemoved(TableColumnModelEvent event) {}

	@Override
	public void columnSelectionChanged(ListSelectionEvent event) {}
}
