package net.lanmerex.icelib.ui.dataEditor.columnGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A heading drawn above one or more table columns by {@link GroupableTableHeaderUI}.
 */
public class ColumnGroup {

	private final List<TableColumn> columns = new ArrayList<TableColumn>();
	private Object headerValue;
	private TableCellRenderer headerRenderer = null;
	private int index = -1;

	public ColumnGroup(String headerValue) {
		this.headerValue = headerValue;
	}

	/**
	 * Puts a column under this heading.
	 */
	public void add(TableColumn column) {
		if (column != null && !columns.contains(column)) {
			columns.add(column);
		}
	}

	/**
	 * @return true when the column is under this heading
	 */
	public boolean contains(TableColumn column) {
		return columns.contains(column);
	}

	/**
	 * @param index the model index of the (first) column this heading belongs to
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public Object getHeaderValue() {
		return headerValue;
	}

	public void setHeaderValue(Object headerValue) {
		this.headerValue = headerValue;
	}

	/**
	 * @return the renderer of the heading, or null to use the table header's
	 */
	public TableCellRenderer getHeaderRenderer() {
		return headerRenderer;
	}

	/**
	 * @return the width of the columns under the heading (with their margins) and the height the
	 *         heading's renderer asks for
	 */
	public Dimension getSize(JTable table, int column) {
		JTableHeader header = table.getTableHeader();
		TableCellRenderer renderer = (headerRenderer != null) ? headerRenderer : header.getDefaultRenderer();
		Component component = renderer.getTableCellRendererComponent(table, headerValue, false, false, -2, column);
		int height = component.getPreferredSize().height;
		int width = 0;
		int margin = table.getColumnModel().getColumnMargin();
		for (TableColumn member : columns) {
			width += member.getWidth() + margin;
		}
		return new Dimension(width, height);
	}
}
