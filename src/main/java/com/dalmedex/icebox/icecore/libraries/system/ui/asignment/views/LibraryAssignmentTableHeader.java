/*
 * Table header whose tooltip reads Filter only while the pointer is over the icon at the right end
 * of a column header; the table's header renderer reports which columns carry an icon.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.views;

import com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.header.ReportTableFilterableHeaderRenderer;

import java.awt.event.MouseEvent;
import java.util.stream.IntStream;

import javax.swing.Icon;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class LibraryAssignmentTableHeader extends JTableHeader {

    private static final long serialVersionUID = -2491441740025327301L;

    public LibraryAssignmentTableHeader(TableColumnModel cm) {
        super(cm);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int column = columnModel.getColumnIndexAtX(e.getPoint().x);
        if( column >= 0 ) {
            // Requires the table's header renderer to be a ReportTableFilterableHeaderRenderer;
            // any other renderer makes this cast throw.
            final ReportTableFilterableHeaderRenderer renderer = (ReportTableFilterableHeaderRenderer) getTable()
                    .getTableHeader().getDefaultRenderer();
            Icon icon = renderer.getIcon(getTable(), column);
            if(icon != null) {
                int x = e.getPoint().x;
                // Adds the widths of columns 0 through column to find that column's right edge.
                // For example, widths 100 and 80 with a 16-pixel icon put column 1's Filter zone
                // at x 164 onward.
                int calculatedColumnWidths = IntStream.rangeClosed(0, column).map(i -> columnModel.getColumn(i).getWidth()).sum();
                if( x >= (calculatedColumnWidths - icon.getIconWidth()) ) {
                    return "Filter";
                }
            }
        }

        return null;
    }

}
