/*
 * Header renderer that decorates the table header's default renderer: it adds a sort arrow to the
 * sorted column and highlights the searched cell. The setters change the sorted column, the
 * direction and the searched position, and these take effect the next time the header is painted.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class SortedHeaderRenderer implements TableCellRenderer {
	private TableCellRenderer normal;
	private int sortColumn;
	/**
	 * The starting values of -2 and -3 match no column or row, so nothing is highlighted until
	 * both are set.
	 */
	private int searchedColumn = -2;
	private int searchedRow = -3;
	private boolean reversed = false;
	
	public SortedHeaderRenderer(JTable table, int sortColumn) {
		normal = table.getTableHeader().getDefaultRenderer();
		// Any negative column is stored as -1, which shows no arrow.
		if (sortColumn >= 0) this.sortColumn = sortColumn;
		else this.sortColumn = -1;
	}
	
	public void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
	}
	
	public void setSearchedColumn(int searchedColumn) {
		this.searchedColumn = searchedColumn;
	}
	
	public void setSearchedRow(int searchedRow) {
		this.searchedRow = searchedRow;
	}
	
	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = normal.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (c instanceof JLabel) {
			JLabel l = (JLabel)c;
			l.setHorizontalTextPosition(JLabel.LEFT);
			// The arrow is drawn only when row is -1, the row index passed when a header cell is
			// rendered.
			if (sortColumn == column && row == -1) l.setIcon(new SortArrowIcon(reversed, l.getFont().getSize()));
			else l.setIcon(null);
			
			if (searchedColumn == column && searchedRow == row) {
				l.setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));
				l.setBackground(Color.GRAY.brighter());
			}
		}

        return c;
    }


	private static class SortArrowIcon implements Icon {
		private boolean reversed;
		private int size;

		public SortArrowIcon(boolean reversed, int size) {
			this.size = size;
			this.reversed = reversed;
		}

		public int getIconHeight( ) { return size; }
		public int getIconWidth( ) { return size; }

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color color = c == null ? Color.GRAY : c.getBackground( );
			// the triangle is 80% of the icon size
			int dx = (int)(size/1.25);
			// For a 12-point font, dx is 9 (12 / 1.25 = 9.6, truncated). dy is -9 when reversed,
			// which turns the apex from pointing down to pointing up.
			int dy = reversed ? -dx : dx;
			x = x + size * 2;
			// The triangle starts two sizes to the right of x. For size 12 the base sits at y+1
			// with the apex at y+10, or the base at y+10 with the apex at y+1 when reversed.
			y = y + size*5/6 + (reversed ? 0 : -dy);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Draw an arrow with filled triangle; sort is indicated by whether arrow is upside down
			g.translate(x, y);
				  int[ ] px = { 0, dx/2, dx, 0 };
				  int[ ] py = { 0,      dy,  0, 0 };
				  int n = px.length;
				  // Filled in the background colour darkened twice, so it stands out against the
				  // header.
				  g.setColor(color.darker().darker());
				  g.fillPolygon(px, py, n);
				  g.setColor(color);

			  // Undoing the translation leaves the caller's coordinate origin unchanged.
			  g.translate(-x, -y);
		}
	}
}
