/*
 * Draws a report table's column headings as a panel with the heading text centred and, for a
 * column that can be filtered, a funnel icon at its right edge. setFilterSettings stores a copy of
 * the settings, and each paint looks the column up in it: the view index is turned into a model
 * index, then matched by the column layout's id when the model is a ReportTableModel, or else by
 * heading text against each setting's display name. The same panel and labels serve every heading,
 * so each render call sets everything it shows. The two funnel icons are shared by all renderers.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.header;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableFilterSetting;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.ReportTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the column headings of a report table. A column that can be filtered shows a funnel at
 * the right edge of its heading: filled while a filter is applied to the column, outlined
 * otherwise.
 */
public class ReportTableFilterableHeaderRenderer implements TableCellRenderer {

    /**
     * Width and height of the funnel in pixels; the polygon's points are worked out from it.
     */
    private static final int ICON_SIZE = 14;

    private static final Icon FILTER_ON_ICON = new FunnelIcon(true);
    private static final Icon FILTER_OFF_ICON = new FunnelIcon(false);

    /**
     * The one component returned for every heading; each call sets its text, font, colours, icon
     * and border anew so nothing carries over from the previous heading.
     */
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel textLabel = new JLabel();
    private final JLabel iconLabel = new JLabel();

    /**
     * Never null, so the lookup loop needs no check.
     */
    private List<ReportTableFilterSetting> filterSettings = new ArrayList<>();

    public ReportTableFilterableHeaderRenderer() {
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(textLabel, BorderLayout.CENTER);
        panel.add(iconLabel, BorderLayout.EAST);
    }

    /**
     * @param filterSettings the filterable columns, each with whether a filter is applied to it
     */
    public void setFilterSettings(List<ReportTableFilterSetting> filterSettings) {
        // Copying keeps later changes to the caller's list from changing which headings show a
        // funnel; a null list means no column can be filtered.
        this.filterSettings = (filterSettings == null) ? new ArrayList<>() : new ArrayList<>(filterSettings);
    }

    /**
     * @param column a column index of the table's view
     * @return the filter setting of the column, or null when the column cannot be filtered
     */
    public ReportTableFilterSetting getColumnFilterSetting(JTable table, int column) {
        // An index outside the table's columns has no setting and never reaches the index
        // conversion.
        if (column < 0 || column >= table.getColumnCount()) {
            return null;
        }
        // Columns can be dragged in the view, so the setting is found through the model column,
        // not the view position.
        int modelColumn = table.convertColumnIndexToModel(column);
        String columnId = null;
        if (table.getModel() instanceof ReportTableModel) {
            ReportTableColumnLayout layout = ((ReportTableModel) table.getModel()).getColumnLayout(modelColumn);
            columnId = (layout == null) ? null : layout.getId();
        }
        String columnName = table.getModel().getColumnName(modelColumn);
        for (ReportTableFilterSetting setting : filterSettings) {
            ReportTableColumnLayout settingLayout = setting.getColumnLayout();
            // The id match is used whenever an id is known; the heading text is compared only when
            // the model is not a ReportTableModel or has no layout for the column. The first
            // matching setting wins, e.g. a model column whose layout id is "qty" matches the
            // setting for "qty" whatever its heading says.
            if (columnId != null ? columnId.equals(settingLayout.getId())
                    : (columnName != null && columnName.equals(settingLayout.getDisplayName()))) {
                return setting;
            }
        }
        return null;
    }

    /**
     * @return the filter icon shown in the column's heading, or null when the column cannot be
     *         filtered
     */
    public Icon getIcon(JTable table, int column) {
        ReportTableFilterSetting setting = getColumnFilterSetting(table, column);
        if (setting == null) {
            return null;
        }
        // A filled funnel marks a column whose filter is enabled; an outlined one, a filterable
        // column without a filter.
        return setting.isEnabled() ? FILTER_ON_ICON : FILTER_OFF_ICON;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        textLabel.setText(value == null ? "" : value.toString());
        // Font and colours come from the table's header so the heading matches the others; without
        // a header the values from the previous call stay.
        if (table != null && table.getTableHeader() != null) {
            textLabel.setFont(table.getTableHeader().getFont());
            textLabel.setForeground(table.getTableHeader().getForeground());
            panel.setBackground(table.getTableHeader().getBackground());
        }
        iconLabel.setIcon(table == null ? null : getIcon(table, column));
        panel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return panel;
    }

    /** A funnel, filled or outlined. */
    private static class FunnelIcon implements Icon {
        private final boolean filled;

        FunnelIcon(boolean filled) {
            this.filled = filled;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Works on a copy of the graphics so the antialiasing hint and colour do not leak to
            // the caller; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Six points trace the funnel: its top edge at y+2 across the width, narrowing to a
            // stem that starts at y+7 and ends lower on its right side than its left. With a size
            // of 14 the x values are x+1, x+12, x+8, x+8, x+5, x+5 and the y values y+2, y+2, y+7,
            // y+13, y+11, y+7.
            int[] xs = { x + 1, x + ICON_SIZE - 2, x + ICON_SIZE / 2 + 1, x + ICON_SIZE / 2 + 1, x + ICON_SIZE / 2 - 2, x + ICON_SIZE / 2 - 2 };
            int[] ys = { y + 2, y + 2, y + 7, y + ICON_SIZE - 1, y + ICON_SIZE - 3, y + 7 };
            // The filled funnel is a fixed blue; the outline takes the component's foreground, or
            // dark grey when painted without a component.
            g2.setColor(filled ? new Color(0, 96, 192) : (c == null ? Color.DARK_GRAY : c.getForeground()));
            if (filled) {
                g2.fillPolygon(xs, ys, xs.length);
            } else {
                g2.drawPolygon(xs, ys, xs.length);
            }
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
