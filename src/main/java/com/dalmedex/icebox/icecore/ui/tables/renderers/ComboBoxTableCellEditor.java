package com.dalmedex.icebox.icecore.ui.tables.renderers;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell by choosing one of the given items from a combo box; the items are shown as the
 * given function describes them. Choosing an item ends the edit.
 */
public class ComboBoxTableCellEditor<T> extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JComboBox<T> comboBox;

	public ComboBoxTableCellEditor(Function<Object, String> describer, T[] items) {
		comboBox = new JComboBox<>(items);
		comboBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				String text = describer.apply(value);
				return super.getListCellRendererComponent(list, text == null ? "" : text, index, isSelected, cellHasFocus);
			}
		});
		comboBox.addActionListener(e -> {
			if (comboBox.isShowing()) {
				stopCellEditing();
			}
		});
	}

	@Override
	public Object getCellEditorValue() {
		return comboBox.getSelectedItem();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		comboBox.setSelectedItem(value);
		return comboBox;
	}
}
