/*
 * Shows assignment model items in a table whose first column is the description and whose second
 * is the assigned library item, edited through a combo box, and turns user actions into calls on
 * the inherited listeners. A cell edit passes from the table model's value-change callback to the
 * assignment-change listener with just that row. The last column's header opens a popup: Set all
 * to sends every row with one library item, and Reset to Default sends every row to the
 * clear-assignment listener. The panel only reports these actions; new state appears when
 * setAssignmentModel is called again.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.views;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModelItem;
import com.dalmedex.icebox.icecore.ui.tables.renderers.ComboBoxTableCellEditor;
import com.dalmedex.icebox.icecore.ui.tables.renderers.ComboBoxTableCellRenderer;
import com.dalmedex.icebox.icecore.ui.tables.renderers.TableHeaderWithContextMenuRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The {@code LibraryAssignmentTablePanel} implements a {@link JPanel} that shows a table of columns. Each row has a
 * description and a selectable value.
 *
 */
public class LibraryAssignmentTablePanel extends LibraryAssignmentPanel {

    private static final long serialVersionUID = -4080760071307918404L;

    private static final int DEFAULT_TABLE_ROW_HEIGHT = 27;

    private JTable table;
    private LibrarySingleAssignmentTableModel tableModel;
    /**
     * The header mouse listener also uses this renderer to decide which column, and how many
     * pixels at its right end, count as the menu icon.
     */
    private TableHeaderWithContextMenuRenderer headerRenderer;
    /**
     * Kept as a field because setLibraryItems must rebuild this listener's Set all to submenu
     * whenever the library items change.
     */
    private TableHeaderMouseListener tableHeaderMouseListener;

    /**
     * Creates a new {@link LibraryAssignmentTablePanel}.
     *
     * @param columnNames The list of column names to use.
     */
    public LibraryAssignmentTablePanel(List<String> columnNames) {
        super();

        // initHandlers uses tableModel and table, so it must run after initComponents creates
        // them.
        initComponents(columnNames);
        initHandlers();
    }

    @Override
    public void setAssignmentModel(IceLibraryAssignmentModel model) {
        // Only the items are passed on; the table model copies them into its own sorted list, so
        // later changes to the model's collection show only after another call.
        tableModel.setModelItems(model.getItems());
    }

    private void initComponents(List<String> columnNames) {
        setLayout(new BorderLayout());

        tableModel = new LibrarySingleAssignmentTableModel(columnNames);
        table = new JTable(tableModel);
        table.setFillsViewportHeight(true);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowHeight(DEFAULT_TABLE_ROW_HEIGHT);
        table.setShowVerticalLines(false);
        table.setIntercellSpacing(new Dimension(0, 0));

        // With two column names this passes 1, the library item column.
        setCustomRenderers(columnNames.size() - 1); // the last column gets the header context menu

        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    private void setCustomRenderers(int lastColumn) {
        // render library item shell with a combo box and description
        table.setDefaultRenderer(IceLibraryItemShell.class, new ComboBoxTableCellRenderer<IceLibraryItemShell>(this::getLibraryItemDescription));
        // The renderer covers every column header, but the mouse listener opens the menu only for
        // the column the renderer reports as its context menu column.
        headerRenderer = new TableHeaderWithContextMenuRenderer(lastColumn); // last column
        table.getTableHeader().setDefaultRenderer(headerRenderer);
    }

    private void initHandlers() {
        // Committed combo box edits reach tableModel.setValueAt, which forwards them here instead
        // of storing them.
        tableModel.setValueChangeListener(this::handleAssignmentChanged);

        tableHeaderMouseListener = new TableHeaderMouseListener();
        table.getTableHeader().addMouseListener(tableHeaderMouseListener);
    }

    private void handleAssignmentChanged(IceLibraryAssignmentModelItem item, List<IceLibraryItemShell> value) {
        // The listener is read at event time; if none is set, the edit is dropped.
        BiConsumer<List<IceLibraryAssignmentModelItem>, List<IceLibraryItemShell>> listener = getAssignmentChangeListener();
        if (listener != null) {
            // The single edited row is wrapped in a list to fit the listener, which the Set all to
            // action fills with every row.
            listener.accept(Arrays.asList(item), value);
        }
    }

    /**
     * Replaces the cell editor with one whose combo box offers exactly these items, and rebuilds
     * the header menu; until the first call, the Set all to submenu is empty.
     */
    @Override
    public void setLibraryItems(List<IceLibraryItemShell> libraryItems) {
        // set combo box editor
        table.setDefaultEditor(IceLibraryItemShell.class, new ComboBoxTableCellEditor<>(
                this::getLibraryItemDescription, libraryItems.toArray(new IceLibraryItemShell[libraryItems.size()])));
        tableHeaderMouseListener.setLibraryItems(libraryItems);
    }

    /**
     * Shared by the renderer and the editor; returns null for anything that is not a library item
     * shell, including the null of an unassigned cell.
     */
    private String getLibraryItemDescription(Object value) {
        String description = null;
        if (value instanceof IceLibraryItemShell) {
            description = ((IceLibraryItemShell) value).getShortDescription();
        }
        return description;
    }

    private class TableHeaderMouseListener extends MouseAdapter {

        private JPopupMenu menu;
        private JMenu setAllToMenu;

        public TableHeaderMouseListener() {
            initMenu();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // columnAtPoint returns -1 for a click past the last column, which the check below
            // rejects.
            int column = table.columnAtPoint(e.getPoint());

            if (column >= 0 && headerRenderer.isContextMenuColumn(column)) {
                Rectangle headerRect = table.getTableHeader().getHeaderRect(column);
                int iconWidth = headerRenderer.getIconWidth();
                // For example, a header starting at x 200 and 150 wide, with a 16-pixel icon,
                // accepts clicks from x 334 on and opens the menu at x 334, y 0 of the table.
                if (e.getPoint().getX() >= headerRect.getX() + headerRect.getWidth() - iconWidth) {
                    int x = (int)(headerRect.getX() + headerRect.getWidth() ) - iconWidth;
                    menu.show(table, x, 0);
                }
            }
        }

        public void setLibraryItems(List<IceLibraryItemShell> libraryItems) {
            // Clearing first stops repeated calls from adding duplicate entries.
            setAllToMenu.removeAll();
            for (IceLibraryItemShell libraryItem : libraryItems) {
                JMenuItem menuItem = new JMenuItem(libraryItem.getShortDescription());
                // Each entry captures its own library item, and choosing it applies that item to
                // every row.
                menuItem.addActionListener(l -> {
                    handleSetAllToLibraryItem(libraryItem);
                });
                setAllToMenu.add(menuItem);
            }
        }

        private void initMenu() {
            menu = new JPopupMenu();

            setAllToMenu = new JMenu("Set all to");
            menu.add(setAllToMenu);

            JMenuItem resetToDefaultItem = new JMenuItem("Reset to Default");
            resetToDefaultItem.addActionListener(l -> {
                handleResetToDefault();
            });
            menu.add(resetToDefaultItem);
        }

        private void handleResetToDefault() {
            Consumer<List<IceLibraryAssignmentModelItem>> handler = getClearAssignmentListener();
            if (handler != null) {
                // Sends every current row, not only the selected one.
                handler.accept(tableModel.getModelItems());
            }
        }

        private void handleSetAllToLibraryItem(IceLibraryItemShell libraryItem) {
            BiConsumer<List<IceLibraryAssignmentModelItem>, List<IceLibraryItemShell>> handler = getAssignmentChangeListener();
            if (handler != null) {
                List<IceLibraryItemShell> libraryItems = Arrays.asList(libraryItem);
                // getModelItems is an unmodifiable view of the table's list, so the listener gets
                // every row in sorted order but cannot change the table through it.
                handler.accept(tableModel.getModelItems(), libraryItems);
            }
        }
    }
}
