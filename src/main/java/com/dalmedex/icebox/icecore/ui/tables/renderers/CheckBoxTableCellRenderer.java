package com.dalmedex.icebox.icecore.ui.tables.renderers;

import java.awt.Component;
import java.util.function.BiPredicate;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box, greyed out in the cells where the given test
 * (row, column in the view) says the box is not enabled.
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final BiPredicate<Integer, Integer> enabledTest;

	public CheckBoxTableCellRenderer(BiPredicate<Integer, Integer> enabledTest) {
		this.enabledTest = enabledTest;
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setSelected(Boolean.TRUE.equals(value));
		setEnabled(enabledTest == null || enabledTest.test(row, column));
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
		return this;
	}
}
