package com.dalmedex.icebox.icecore.ui.tables.renderers;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a cell as a combo box holding the cell's value, written as the given function
 * describes it (an empty text for null).
 */
public class ComboBoxTableCellRenderer<T> extends JComboBox<String> implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final Function<Object, String> describer;

	public ComboBoxTableCellRenderer(Function<Object, String> describer) {
		this.describer = describer;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		removeAllItems();
		String text = describer.apply(value);
		addItem(text == null ? "" : text);
		setSelectedIndex(0);
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		return this;
	}
}
