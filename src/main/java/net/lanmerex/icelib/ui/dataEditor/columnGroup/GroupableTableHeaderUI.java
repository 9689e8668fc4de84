/*
 * Paints column groups stacked above ordinary column headers and sizes the header to fit them.
 * paint walks the columns left to right, drawing each column's groups top-down and then the column
 * header in the height left below them. Group rectangles are cached for one paint call, so a group
 * shared by several columns keeps the position and size computed at its first column. Every method
 * reaches the header through getHeader's cast, so the installed header must be a
 * GroupableTableHeader.
 */
package net.lanmerex.icelib.ui.dataEditor.columnGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupableTableHeaderUI extends BasicTableHeaderUI {
    /**
     * The cast throws ClassCastException if this UI is installed on a plain JTableHeader.
     */
    protected GroupableTableHeader getHeader() {
        return (GroupableTableHeader) header;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Rectangle clipBounds = g.getClipBounds();

        if (header.getColumnModel().getColumnCount() <= 0) {
            return;
        }

        // Index of the current column in display order, passed to renderers and to
        // ColumnGroup.getSize.
        int cm = 0;

        Dimension size = header.getSize();
        Rectangle cellRect = new Rectangle(0, 0, size.width, size.height);
        Map<ColumnGroup, Rectangle> columnGroupRectangles = new HashMap<ColumnGroup, Rectangle>();

        Enumeration<TableColumn> allColumns = header.getColumnModel().getColumns();
        while (allColumns.hasMoreElements()) {
            // Each column starts with the full header height at the top, and the group loop below
            // shrinks it.
            cellRect.height = size.height;
            cellRect.y = 0;

            int verticalOffset = 0;

            TableColumn aColumn = allColumns.nextElement();

            List<ColumnGroup> columnGroups = getHeader().getColumnGroups(aColumn);
            for (ColumnGroup columnGroup : columnGroups) {
                Rectangle groupRect = columnGroupRectangles.get(columnGroup);

                // The first column of a group fixes its rectangle: that column's x, the group's
                // size, and a y just below the groups already stacked. Later columns reuse the
                // cached rectangle.
                if (groupRect == null) {
                    groupRect = new Rectangle(cellRect);

                    Dimension groupSize = columnGroup.getSize(header.getTable(), cm);
                    groupRect.width  = groupSize.width;
                    groupRect.height = groupSize.height;

                    groupRect.y      = verticalOffset;

                    columnGroupRectangles.put(columnGroup, groupRect);
                }

                // A group is painted again for every column it covers, at the same rectangle and
                // without a clip check.
                paintCell(g, groupRect, columnGroup, cm);
                verticalOffset += groupRect.height;
                // Example: for a header 60 high with one group 20 high, the group fills y 0 to 20
                // and the column header gets y 20 with height 40.
                cellRect.height = size.height - verticalOffset;
                cellRect.y       = verticalOffset;
            }

            cellRect.width = aColumn.getWidth();

            // Only column headers that intersect the clip area are painted.
            if (cellRect.intersects(clipBounds)) {
                paintCell(g, cellRect, cm);
            }

            cellRect.x += cellRect.width;
            cm++;
        }
    }

    private void paintCell(Graphics g, Rectangle cellRect, int columnIndex) {
        TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
        TableCellRenderer renderer = aColumn.getHeaderRenderer();
        if (renderer == null) {
            renderer = getHeader().getDefaultRenderer();
        }

        Component component = renderer.getTableCellRendererComponent(header.getTable(), aColumn.getHeaderValue(), false, false, -1, columnIndex);

        // Column headers get the look and feel's control color as background, while group headers
        // keep whatever the renderer sets.
        component.setBackground(UIManager.getColor("control"));

        rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
    }

    private void paintCell(Graphics g, Rectangle cellRect, ColumnGroup columnGroup, int columnIndex) {
        TableCellRenderer renderer = columnGroup.getHeaderRenderer();
        if (renderer == null) {
            renderer = getHeader().getDefaultRenderer();
        }

        // Passing row -2 instead of the -1 used for columns lets a renderer tell group cells from
        // column cells.
        Component component = renderer.getTableCellRendererComponent(header.getTable(), columnGroup.getHeaderValue(), false, false, -2, columnIndex);

        rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
    }

    /**
     * Height is the largest value, over all columns, of the column header's preferred height plus
     * the heights of all its groups. For example, a column 20 high under two groups 18 high needs
     * 56.
     */
    private int getHeaderHeight() {
        int    height      = 0;
        TableColumnModel columnModel = header.getColumnModel();

        for (int index = 0; index < columnModel.getColumnCount(); index++) {
            TableColumn    column = columnModel.getColumn(index);
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null) {
                renderer = getHeader().getDefaultRenderer();
            }

            Component      comp   = renderer.getTableCellRendererComponent(header.getTable(), column.getHeaderValue(), false, false, -1, index);
            int cHeight = comp.getPreferredSize().height;

            List<ColumnGroup> headers = getHeader().getColumnGroups(column);
            for (ColumnGroup columnGroup : headers) {
                Dimension groupSize = columnGroup.getSize(header.getTable(), index);
                cHeight += groupSize.height;
            }

            height = Math.max(height, cHeight);
        }

        return height;
    }

    /**
     * Width is the sum of preferred column widths plus one column margin per column, so three
     * 100-wide columns with margin 1 give 303.
     */
    @Override
    public Dimension getPreferredSize(JComponent c) {
        int columnsWidth = 0;
        Enumeration<TableColumn> allColumns = header.getColumnModel().getColumns();
        while (allColumns.hasMoreElements()) {
            TableColumn aColumn = allColumns.nextElement();
            columnsWidth += aColumn.getPreferredWidth();
        }

        return createHeaderSize(columnsWidth);
    }

    private Dimension createHeaderSize(int columnsWidth) {
        TableColumnModel columnModel = header.getColumnModel();
        columnsWidth += columnModel.getColumnMargin() * columnModel.getColumnCount();

        if(columnsWidth > Integer.MAX_VALUE) {
            columnsWidth = Integer.MAX_VALUE;
        }

        return new Dimension(columnsWidth, getHeaderHeight());
    }
}
