/*
 * A table header that shows the tooltip "Filter" only while the pointer is over the icon supplied
 * by the filterable header renderer, and shows no tooltip anywhere else. The table's default
 * header renderer must be a ReportTableFilterableHeaderRenderer, or the cast fails.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main;

import com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.header.ReportTableFilterableHeaderRenderer;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.stream.IntStream;

import javax.swing.Icon;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class ReportTableHeader extends JTableHeader {
	private static final long serialVersionUID = -2491441740025327301L;

	public ReportTableHeader(TableColumnModel tableColumnModel) {
		super(tableColumnModel);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		Point point = event.getPoint();
		int index = this.columnModel.getColumnIndexAtX(point.x);
		if (index >= 0) {
			ReportTableFilterableHeaderRenderer headerRenderer = (ReportTableFilterableHeaderRenderer) getTable()
					.getTableHeader()
					.getDefaultRenderer();
			Icon icon = headerRenderer.getIcon(getTable(), index);
			if (icon != null) {
				// Are we really over the icon?
				int maxx = IntStream.rangeClosed(0, index)
						.map(columnIndex -> this.columnModel.getColumn(columnIndex).getWidth())
						.sum();
				// The icon is taken to end at the column's right edge. With column widths 100 and
				// 80 and a 16-pixel icon, column 1 ends at 180, so the tooltip shows from x = 164.
				int minx = maxx - icon.getIconWidth();
				if (point.x >= minx)
					return "Filter";
			}
		}
		return null;
	}
}
