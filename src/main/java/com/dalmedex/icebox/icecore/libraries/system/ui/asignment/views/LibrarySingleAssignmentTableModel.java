/*
 * Backs the assignment table with a sorted list of assignment model items: column 0 shows each
 * item's description and column 1 its first assigned library item. Edits are not stored;
 * setValueAt passes the edited item and the new value to the value-change listener. The displayed
 * data changes only when setModelItems replaces the list and fires a full data-changed event.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.views;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModelItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.table.DefaultTableModel;

/**
 * The {@code LibrarySingleAssignmentTableModel} is a {@link DefaultTableModel} that shows a text label in the
 * first column and a selectable, single valued library item in the second column.
 *
 */
public class LibrarySingleAssignmentTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -8453125728409793183L;

    /**
     * Sets both the column count and the header names; only indices 0 and 1 return data, so any
     * further column shows null cells.
     */
    private final List<String> columnNames;
    /**
     * Cleared and refilled rather than replaced, so views returned by getModelItems keep
     * reflecting the current rows.
     */
    private final List<IceLibraryAssignmentModelItem> items;

    private BiConsumer<IceLibraryAssignmentModelItem, List<IceLibraryItemShell>> valueChangeListener;

    public LibrarySingleAssignmentTableModel(List<String> columnNames) {
        this.columnNames = columnNames;
        items = new ArrayList<>();
    }

    public void setModelItems(Collection<IceLibraryAssignmentModelItem> modelItems) {
        items.clear();
        items.addAll(modelItems);
        // Sorts in case-sensitive ascending String order, so descriptions Zeta and alpha show as
        // Zeta then alpha; a null description makes the comparator throw.
        items.sort(Comparator.comparing(IceLibraryAssignmentModelItem::getDescription));
        fireTableDataChanged();
    }

    public List<IceLibraryAssignmentModelItem> getModelItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public int getRowCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        IceLibraryAssignmentModelItem item = items.get(row);
        switch (column) {
            case 0:
                return item.getDescription();
            case 1:
                // Only the first assigned item is shown; an empty list falls out of the switch to
                // the null return.
                List<IceLibraryItemShell> shells = item.getAssignedLibraryItems();
                if (!shells.isEmpty()) {
                    return shells.get(0);
                }
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the library item column is editable, and getColumnClass maps it to
        // IceLibraryItemShell, which selects the combo box editor registered for that class.
        return column == 1;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        Class<?> clazz = Object.class;
        switch (column) {
            case 0:
                clazz = String.class;
                break;
            case 1:
                clazz = IceLibraryItemShell.class;
                break;
        }
        return clazz;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Nothing is written to the item even when a listener exists; the cell keeps showing the
        // old assignment until setModelItems supplies updated items, and a value that is not a
        // library item shell is dropped.
        if (valueChangeListener != null) {
            IceLibraryAssignmentModelItem item = items.get(row);

            List<IceLibraryItemShell> libraryItems = new ArrayList<>();
            if (value instanceof IceLibraryItemShell) {
                libraryItems.add((IceLibraryItemShell) value);
                valueChangeListener.accept(item, libraryItems);
            }
        }
    }

    /**
     * Sets the {@link BiConsumer} called when an item's value is changed to a new value. The
     * parameters will indicate which model item was changed and what the new value(s) of the change is.
     *
     * @param valueChangeListener The {@link BiConsumer} to set.
     */
    public void setValueChangeListener(BiConsumer<IceLibraryAssignmentModelItem, List<IceLibraryItemShell>> valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }
}
