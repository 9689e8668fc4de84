/*
 * Builds the Swing panel behind the report table: a JTable in a scroll pane, with cell renderers
 * chosen by value type, a filterable header and a context menu of interactions. Callers push data,
 * column layouts, row height and filter settings in through setters and register optional
 * listeners. Mouse, column-model and selection events are turned into calls on those listeners,
 * which receive item ids, column ids or location data rather than Swing indices. Header drags and
 * resizes are collected while they happen and reported once, on mouse release. The interactions
 * map set by setData is used both to rebuild the context menu and to update its entries on each
 * selection change.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.data.providers.LocationData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableImageValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableInteractionValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableNumericValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableTextValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableZoomToValue;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.EditFilterListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableColumnMovedListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableColumnResizedListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableSelectionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ZoomToActionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableFilterSetting;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell.ReportTableImageCellRenderer;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell.ReportTableInteractionCellRenderer;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell.ReportTableTextCellRenderer;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.cell.ReportTableZoomToCellRenderer;
import com.dalmedex.icebox.icecore.reporttable.ui.views.main.renderers.header.ReportTableFilterableHeaderRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import net.lanmerex.icelib.main.commandmodules.IceViews.ICE_VIEW;

/**
 * UI for the Report Table View
 */
public class ReportTablePanel extends JPanel {

    private static final long serialVersionUID = -3476825221412773947L;

    /**
     * Backs the table and also resolves row indices to item ids and column indices to column
     * layouts with ids.
     */
    private ReportTableModel tableModel;
    private JTable table;
    /**
     * Optional callbacks, null until their setter runs; every use below checks for null first, so
     * an unset one turns the matching action into a no-op.
     */
    private ZoomToActionListener zoomTolistener;
    private EditFilterListener filterEditListener;
    private TableColumnMovedListener tableColumnMovedListener;
    private TableColumnResizedListener tableColumnResizedListener;
    private TableSelectionListener tableSelectionListener;
    private Consumer<String> tableDoubleClickListener;
    /**
     * Created in setCustomRenderers; holds the filter settings and maps header columns to them for
     * the header click handler.
     */
    private ReportTableFilterableHeaderRenderer headerRenderer;
    private final ReportTableInteractionUIHelper interactionHelper;
    /**
     * Attached to the table as its popup; the helper rebuilds it in setData and enables or
     * disables its entries on each selection change.
     */
    private JPopupMenu contextMenu;
    /**
     * Starts empty, so a selection change before the first setData is checked against no
     * interactions.
     */
    private Map<String, ReportTableInteraction> interactions;

    /**
     * initComponents must run before initHandlers, because the handlers attach to the table,
     * header and column model that it creates.
     */
    public ReportTablePanel(ReportTableInteractionUIHelper interactionHelper) {
        this.interactionHelper = interactionHelper;
        this.interactions = new HashMap<>();
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        initComponents();
        initHandlers();
    }

    public void setData(ReportTableData data) {
        // The map and menu are replaced before the model update, so any selection event that the
        // update triggers already sees the new interactions.
        interactions = data.getInteractions();
        interactionHelper.updateInteractionMenu(contextMenu, interactions);
        tableModel.setData(data);
    }

    public void setColumnLayouts(List<ReportTableColumnLayout> layouts) {
        this.tableModel.setColumnLayouts(layouts);

        // Layouts are matched to view columns by position: layout i sets the preferred width of
        // column i. The column model must therefore hold at least as many columns as there are
        // layouts. Because auto-resize is off, these widths stay as given.
        int i = 0;
        for (ReportTableColumnLayout layout : layouts) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(layout.getWidth());
            i++;
        }
        table.repaint();
    }

    public void setRowHeight(int rowHeight) {
        table.setRowHeight(rowHeight);
        table.repaint();
    }

    public void setZoomToListener(ZoomToActionListener listener) {
        this.zoomTolistener = listener;
    }

    public void setFilterSettings(List<ReportTableFilterSetting> filterSettings) {
        this.headerRenderer.setFilterSettings(filterSettings);
    }

    public void setFilterEditListener(EditFilterListener filterEditListener) {
        this.filterEditListener = filterEditListener;
    }

    public void setTableColumnMovedListener(TableColumnMovedListener listener) {
        this.tableColumnMovedListener = listener;
    }

    public void setTableColumnResizedListener(TableColumnResizedListener listener) {
        this.tableColumnResizedListener = listener;
    }

    public void setTableSelectionListener(TableSelectionListener listener) {
        this.tableSelectionListener = listener;
    }

    public void setTableDoubleClickListener(Consumer<String> listener) {
        this.tableDoubleClickListener = listener;
    }

    /**
     * Maps each selected view row to its item id through the model and drops rows with no id. For
     * example, selected rows 0 and 2, where row 2 has no id, give a one-element list; an empty
     * selection gives an empty list.
     */
    public List<String> getSelectedItemIds() {
        List<String> selectedItemIds = new ArrayList<>();
        int[] rows = table.getSelectedRows();
        for (int row : rows) {
            String itemId = tableModel.getItemId(row);
            if(itemId != null) {
                selectedItemIds.add(itemId);
            }
        }
        return selectedItemIds;
    }

    /**
     * Order matters: the table must exist before setCustomRenderers replaces its header, and
     * contextMenu must exist before setData rebuilds it. AUTO_RESIZE_OFF keeps the layout widths
     * instead of stretching columns to the viewport, so a horizontal scroll bar appears when the
     * columns overflow.
     */
    private void initComponents() {
        this.tableModel = new ReportTableModel();
        this.table = new JTable(tableModel);
        this.table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        this.table.setFillsViewportHeight(true);
        this.table.setRowSelectionAllowed(true);
        this.table.setColumnSelectionAllowed(false);
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.contextMenu = new JPopupMenu();
        this.table.setComponentPopupMenu(contextMenu);
        setCustomRenderers();
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Wires three sources: a table mouse listener for right-click zoom menus and left
     * double-clicks, one shared header and column-model listener for filter clicks, drags and
     * resizes, and a selection listener.
     */
    private void initHandlers() {
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // A right-button release over a zoom-to cell opens a separate three-entry menu,
                // built anew each time and bound to that cell's location.
                if (SwingUtilities.isRightMouseButton(e)) {
                    Point point = e.getPoint();
                    int col = table.columnAtPoint(point);
                    int row = table.rowAtPoint(point);

                    // columnAtPoint and rowAtPoint return -1 outside the table's cells, and then
                    // nothing is shown.
                    if (col >= 0 && row >= 0) {
                        Object cellValue = table.getModel().getValueAt(row, col);
                        if (cellValue instanceof ReportTableZoomToValue) {
                            ReportTableZoomToValue ztValue = ((ReportTableZoomToValue) cellValue);
                            LocationData locationData = ztValue.getLocationData();

                            JPopupMenu zoomToMenu = new JPopupMenu("LocateMenu");

                            JMenuItem plan = new JMenuItem("Zoom To in Plan View");
                            plan.addActionListener(event -> handleZoomTo(locationData, ICE_VIEW.ICE_2D_VIEW));
                            zoomToMenu.add(plan);

                            JMenuItem view3D = new JMenuItem("Zoom To in 3D");
                            view3D.addActionListener(event -> handleZoomTo(locationData, ICE_VIEW.ICE_3D_VIEW));
                            zoomToMenu.add(view3D);

                            JMenuItem both = new JMenuItem("Zoom To in Both");
                            // Zooms the plan view first and then the 3D view, as two separate
                            // listener calls.
                            both.addActionListener(event -> {
                                handleZoomTo(locationData, ICE_VIEW.ICE_2D_VIEW);
                                handleZoomTo(locationData, ICE_VIEW.ICE_3D_VIEW);
                            });
                            zoomToMenu.add(both);

                            zoomToMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }

                } else if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    // A left double-click on a row passes that row's item id to the double-click
                    // callback.
                    Point point = e.getPoint();
                    int row = table.rowAtPoint(point);
                    if(row >= 0) {
                        String itemId = tableModel.getItemId(row);
                        if(tableDoubleClickListener != null) {
                            tableDoubleClickListener.accept(itemId);
                        }
                    }
                }
            }
        });

        // One instance receives both the header mouse events and the column-model events, so the
        // move and resize state recorded during a drag is still there at the mouse release that
        // ends it.
        TableMouseListener tableMouseListener = new TableMouseListener();
        table.getTableHeader().addMouseListener(tableMouseListener);
        table.getColumnModel().addColumnModelListener(tableMouseListener);
        // Runs on every selection event.
        table.getSelectionModel().addListSelectionListener(e -> handleTableSelectionChanged());
    }

    /**
     * JTable picks a renderer by the value class that the model reports for each column; text and
     * numeric values share the text renderer.
     */
    private void setCustomRenderers() {
        table.setDefaultRenderer(ReportTableTextValue.class, new ReportTableTextCellRenderer());
        table.setDefaultRenderer(ReportTableNumericValue.class, new ReportTableTextCellRenderer());
        table.setDefaultRenderer(ReportTableImageValue.class, new ReportTableImageCellRenderer());

        // Zoom-to and interaction cells register one object as both renderer and editor, so clicks
        // on those cells reach it through editing and call back into handleZoomTo or the helper.
        ReportTableZoomToCellRenderer zoomToCellRenderer = new ReportTableZoomToCellRenderer(this::handleZoomTo);
        table.setDefaultRenderer(ReportTableZoomToValue.class, zoomToCellRenderer);
        table.setDefaultEditor(ReportTableZoomToValue.class, zoomToCellRenderer);

        ReportTableInteractionCellRenderer interactionCellRenderer = new ReportTableInteractionCellRenderer(interactionHelper::handlePerformInteraction, interactionHelper.getInteractionsConfig().getInteractionConfigs());
        table.setDefaultRenderer(ReportTableInteractionValue.class, interactionCellRenderer);
        table.setDefaultEditor(ReportTableInteractionValue.class, interactionCellRenderer);

        // The custom header must be installed before its renderer is set, because getTableHeader
        // then returns the new header; a renderer set earlier would stay on the replaced header.
        table.setTableHeader(new ReportTableHeader(table.getColumnModel()));
        this.headerRenderer = new ReportTableFilterableHeaderRenderer();
        table.getTableHeader().setDefaultRenderer(headerRenderer);
    }

    private void handleZoomTo(LocationData locationData, ICE_VIEW iceView) {
        if(zoomTolistener != null) {
            zoomTolistener.zoomTo(locationData, iceView);
        }
    }

    /**
     * Passes the current ids to the selection listener, then lets the helper enable or disable the
     * context menu entries; menu children that are not JComponents are left out.
     */
    private void handleTableSelectionChanged() {
        List<String> selectedItemIds = getSelectedItemIds();
        if(tableSelectionListener != null) {
            tableSelectionListener.handleSelectionChanged(selectedItemIds);
        }
        List<JComponent> contextMenuComponents = Arrays.stream(contextMenu.getComponents())
                .filter(comp -> comp instanceof JComponent)
                .map(component -> (JComponent) component)
                .collect(Collectors.toList());

        interactionHelper.updateInteractionComponentsAvailability(contextMenuComponents, selectedItemIds, interactions);
    }

    /**
     * Tracks a header drag or resize across events. The column-model callbacks fire repeatedly
     * while the user drags, and only the first column id and the last position or width are kept
     * until mouseReleased reports and clears them.
     */
    private class TableMouseListener extends MouseAdapter implements TableColumnModelListener {

        /**
         * Null when no drag or resize is in progress; -1 is the reset value for the two ints.
         */
        private String columnMovedId;
        private int moveToPosititon;
        private String columnResizedId;
        private int resizedColumnWidth;

        @Override
        public void mouseClicked(MouseEvent mouseEvent) {
            Point point = mouseEvent.getPoint();
            final int col = table.columnAtPoint(point);
            if (col >= 0) {
                ReportTableFilterSetting filterSetting = headerRenderer.getColumnFilterSetting(table, col);
                if (filterSetting != null && filterEditListener != null) {
                    filterEditListener.editFilter(filterSetting);
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Report a finished column drag or resize once the mouse is released
            if(tableColumnMovedListener != null && columnMovedId != null) {
                tableColumnMovedListener.moveColumn(columnMovedId, moveToPosititon);
            }

            // Cleared even when no listener is set, so the next drag starts fresh.
            columnMovedId = null;
            moveToPosititon = -1;

            if(tableColumnResizedListener != null && columnResizedId != null) {
                tableColumnResizedListener.resizeColumn(columnResizedId, resizedColumnWidth);
            }
            columnResizedId = null;
            resizedColumnWidth = -1;
        }

        @Override
        public void columnAdded(TableColumnModelEvent e) {}

        @Override
        public void columnRemoved(TableColumnModelEvent e) {}

        @Override
        public void columnMoved(TableColumnModelEvent mvt) {
            int fromIndex = mvt.getFromIndex();
            int toIndex = mvt.getToIndex();
            // Swing also fires columnMoved with equal indices while a dragged column has not
            // changed place, and those events are skipped. For a drag from position 1 to 3, the
            // events 1→2 and 2→3 keep the id of the column first found at index 1 and a target of
            // 3.
            if (fromIndex != toIndex) {
                if(columnMovedId == null) {
                    // Only the first event captures the id, since later events start from the
                    // column's new index.
                    columnMovedId = tableModel.getColumnLayout(fromIndex).getId();
                }
                moveToPosititon = toIndex;
            }
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            // getResizingColumn is non-null only during a header resize drag, so margin changes
            // from other sources are ignored.
            TableColumn resizingColumn = table.getTableHeader().getResizingColumn();
            if(resizingColumn != null) {
                if(columnResizedId == null) {
                    // The view index of the resizing column, found by its identifier, selects the
                    // layout whose id is reported.
                    int columnIndex = table.getColumnModel().getColumnIndex(resizingColumn.getIdentifier());
                    columnResizedId = tableModel.getColumnLayout(columnIndex).getId();
                }
                // Overwritten on each event, so mouseReleased reports the final width.
                resizedColumnWidth = resizingColumn.getWidth();
            }
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {}
    }
}
