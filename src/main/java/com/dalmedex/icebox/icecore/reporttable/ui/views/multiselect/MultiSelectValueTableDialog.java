/*
 * Shows a modal dialog of values as a table of check boxes beside their text, with buttons to
 * select all or none. showDialog copies each wrapper and gives the copies to the table model, so
 * ticking boxes changes only the copies; it then blocks in setVisible until OK, Cancel or closing
 * hides the dialog. Only OK sets the flag showDialog returns. getItems reads the copies of the
 * latest showDialog call, so the caller reads them after a true result. Closing hides rather than
 * disposes, so one dialog can be shown again.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * A modal dialog listing values with a check box each, with buttons to select all or none. The
 * values given are not changed: the dialog works on copies, which {@link #getItems()} returns
 * after the user pressed OK.
 */
public class MultiSelectValueTableDialog extends JDialog implements MultiSelectValueTableView {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the copies made by the latest showDialog call.
	 */
	private final ItemsTableModel model = new ItemsTableModel();
	/**
	 * Set only by OK and cleared before each showing, so Cancel and closing the window both leave
	 * it false.
	 */
	private boolean accepted;

	public MultiSelectValueTableDialog(Window owner) {
		// Being application modal, setVisible(true) in showDialog does not return until the dialog
		// is hidden.
		super(owner, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		JTable table = new JTable(model);
		table.setTableHeader(null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowGrid(false);
		// Keeps the check box column narrow; the text column takes the remaining width.
		table.getColumnModel().getColumn(0).setMaxWidth(30);

		JButton selectAll = new JButton("Select All");
		selectAll.addActionListener(e -> model.selectAll(true));
		JButton selectNone = new JButton("Select None");
		selectNone.addActionListener(e -> model.selectAll(false));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// Commits a check box still in edit so its value reaches the copy before getItems
			// reads it.
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			accepted = true;
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));

		JPanel selectButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		selectButtons.add(selectAll);
		selectButtons.add(selectNone);
		JPanel closeButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		closeButtons.add(ok);
		closeButtons.add(cancel);
		JPanel buttons = new JPanel(new BorderLayout());
		buttons.add(selectButtons, BorderLayout.WEST);
		buttons.add(closeButtons, BorderLayout.EAST);

		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(320, 300));
		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(scroll, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter presses OK.
		getRootPane().setDefaultButton(ok);
		pack();
	}

	@Override
	public boolean showDialog(String title, List<MultiSelectValueWrapper> items) {
		setTitle(title);
		// Working on copies leaves the caller's wrappers as they were if the user cancels.
		List<MultiSelectValueWrapper> copies = new ArrayList<>();
		for (MultiSelectValueWrapper item : items) {
			copies.add(item.copy());
		}
		model.setItems(copies);
		// Cleared here so an OK from an earlier showing does not count for this one.
		accepted = false;
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return accepted;
	}

	@Override
	public List<MultiSelectValueWrapper> getItems() {
		// A new list, but the wrappers in it are the model's own copies.
		return new ArrayList<>(model.items);
	}

	private static class ItemsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private List<MultiSelectValueWrapper> items = new ArrayList<>();

		void setItems(List<MultiSelectValueWrapper> items) {
			this.items = items;
			fireTableDataChanged();
		}

		void selectAll(boolean selected) {
			for (MultiSelectValueWrapper item : items) {
				item.setSelected(selected);
			}
			// Every row may have changed, so the whole table is redrawn.
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return items.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The Boolean class makes the table draw and edit the first column with check boxes.
			return columnIndex == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			MultiSelectValueWrapper item = items.get(rowIndex);
			// The text column shows the wrapper's toString: its describer's text, or the object's
			// own.
			return columnIndex == 0 ? Boolean.valueOf(item.isSelected()) : item.toString();
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				// Anything but Boolean.TRUE, null included, clears the selection.
				items.get(rowIndex).setSelected(Boolean.TRUE.equals(value));
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}
	}
}
