package com.dalmedex.icebox.icecore.ui.tables.renderers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders table headers; the header of one column also gets a small menu arrow at its right edge,
 * which the table's header mouse listener uses to open a context menu.
 */
public class TableHeaderWithContextMenuRenderer implements TableCellRenderer {

	private static final int ICON_SIZE = 16;

	private final int contextMenuColumn;
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JLabel textLabel = new JLabel();
	private final JLabel iconLabel = new JLabel(new MenuArrowIcon());
	private JTable headerTable;

	/**
	 * @param contextMenuColumn the model index of the column whose header has the menu
	 */
	public TableHeaderWithContextMenuRenderer(int contextMenuColumn) {
		this.contextMenuColumn = contextMenuColumn;
		textLabel.setHorizontalAlignment(SwingConstants.LEADING);
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.add(textLabel, BorderLayout.CENTER);
		panel.add(iconLabel, BorderLayout.EAST);
	}

	/**
	 * @param column a column index of the table's view
	 */
	public boolean isContextMenuColumn(int column) {
		int modelColumn = headerTable == null ? column : headerTable.convertColumnIndexToModel(column);
		return modelColumn == contextMenuColumn;
	}

	public int getIconWidth() {
		return ICON_SIZE;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		textLabel.setText(value == null ? "" : value.toString());
		if (table != null && table.getTableHeader() != null) {
			textLabel.setFont(table.getTableHeader().getFont());
			textLabel.setForeground(table.getTableHeader().getForeground());
			panel.setBackground(table.getTableHeader().getBackground());
		}
		headerTable = table;
		iconLabel.setVisible(isContextMenuColumn(column));
		panel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return panel;
	}

	/** A small downward arrow. */
	private static class MenuArrowIcon implements Icon {
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(c.getForeground());
			int[] xs = { x + 4, x + ICON_SIZE - 4, x + ICON_SIZE / 2 };
			int[] ys = { y + 6, y + 6, y + ICON_SIZE - 6 };
			g2.fillPolygon(xs, ys, 3);
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return ICON_SIZE;
		}

		@Override
		public int getIconHeight() {
			return ICON_SIZE;
		}
	}
}
