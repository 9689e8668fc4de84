/*
 * Provides a table cell that shows a button, and serves as both the renderer and the editor. Both
 * paths build a fresh button through the subclass's createButton, strip its default decoration and
 * wrap it in a BorderLayout panel coloured for selection. When the cell is being edited the live
 * button takes the clicks, and releasing the mouse cancels editing so the cell returns to plain
 * rendering. The editor never yields a value, so clicking a cell does not change the model.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for a cell that is descended from a button.
 *
 */
public abstract class ReportTableButtonCellRenderer extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

	private static final long serialVersionUID = 4522739084791801736L;

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 * java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

		// A new button, listener and panel are created on every render call; nothing is cached
		// between cells.
		JButton button = createButton(table, value, row);
		button.setFocusable(false);
		button.setFocusPainted(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setOpaque(false);
		// A cancel here ends the edit without writing back, which fits getCellEditorValue
		// returning null.
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().cancelCellEditing();
				}
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		// The panel is given the table's selection or normal background, and the now-opaque button
		// copies it so the cell reads as one colour. Text is white on a selected row and blue
		// otherwise.
		panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		button.setForeground(isSelected ? Color.WHITE : Color.BLUE);
		button.setOpaque(true);
		button.setBackground(panel.getBackground());
		panel.add(button, BorderLayout.CENTER);
		return panel;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
	 * java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {

		// Returns the same kind of component as the renderer, so entering edit mode looks the same
		// but puts a real, clickable button in the cell.
		return getTableCellRendererComponent(table, value, isSelected, false, row, column);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.AbstractCellEditor#shouldSelectCell(java.util.EventObject)
	 */
	@Override
	public boolean shouldSelectCell(final EventObject event) {

		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.table.TableCellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {

		// Editing never produces a value; the button's action carries the effect instead.
		return null;
	}

	/**
	 * Subclasses should override this method to create a button.
	 * 
	 * @param table
	 * @param value
	 * @param row
	 * @return a concrete subclass of JButton
	 */
	protected abstract JButton createButton(JTable table, Object value, int row);

}
