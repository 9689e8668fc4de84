package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.views;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModelItem;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Contract for panels that show assignment rows. The view forwards its listener, model and item
 * setters here.
 */
public interface IceLibraryAssignmentPanel {
    /**
     * Sets the assignment change listener.
     *
     * @param assignmentChangeListener The listener to set. This assignment change listener is notified whenever an item
     * has a change in its selected library item value.
     */
    void setAssignmentChangeListener(BiConsumer<List<IceLibraryAssignmentModelItem>, List<IceLibraryItemShell>> assignmentChangeListener);

    /**
     * The listener receives the model items whose assignment should be cleared back to default.
     */
    void setClearAssignmentListener(Consumer<List<IceLibraryAssignmentModelItem>> clearAssignmentListener);

    void setAssignmentModel(IceLibraryAssignmentModel model);

    /**
     * Library items offered as the choices for every row.
     */
    void setLibraryItems(List<IceLibraryItemShell> libraryItems);
}
