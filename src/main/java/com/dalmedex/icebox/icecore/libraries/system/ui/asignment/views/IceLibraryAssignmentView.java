/*
 * Declares the window-level operations of the library assignment screen: visibility, disposal and
 * a close callback, plus the same listener, model and item setters that the assignment panel
 * interface declares.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.views;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModelItem;
import com.dalmedex.icebox.icecore.ui.listeners.UserActionListener;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface IceLibraryAssignmentView {
    void setVisible(boolean visible);

    void dispose();

    void setCloseListener(UserActionListener closeListener);

    /**
     * Both arguments are lists so that one call can cover a single edited row or every row at
     * once.
     */
    void setAssignmentChangeListener(BiConsumer<List<IceLibraryAssignmentModelItem>, List<IceLibraryItemShell>> assignmentChangeListener);

    void setClearAssignmentListener(Consumer<List<IceLibraryAssignmentModelItem>> clearAssignmentListener);

    void setAssignmentModel(IceLibraryAssignmentModel model);

    void setLibraryItems(List<IceLibraryItemShell> libraryItems);
}
