/*
 * Provides the Swing base for assignment panels. It stores the assignment-change and
 * clear-assignment callbacks set through the panel interface and exposes them to subclasses
 * through protected getters, leaving model and library-item handling to subclasses. Subclasses
 * read the current listener when an event occurs, so a listener may be set or replaced after
 * construction.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.views;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.models.IceLibraryAssignmentModelItem;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.swing.JPanel;

public abstract class LibraryAssignmentPanel extends JPanel implements IceLibraryAssignmentPanel{

    private static final long serialVersionUID = 7071268109077828673L;

    /**
     * Both fields stay null until set, so callers of the getters must check for null before
     * invoking them.
     */
    private BiConsumer<List<IceLibraryAssignmentModelItem>, List<IceLibraryItemShell>> assignmentChangeListener;
    private Consumer<List<IceLibraryAssignmentModelItem>> clearAssignmentListener;

    public LibraryAssignmentPanel() {

    }

    @Override
    public void setAssignmentChangeListener(BiConsumer<List<IceLibraryAssignmentModelItem>, List<IceLibraryItemShell>> assignmentChangeListener) {
        this.assignmentChangeListener = assignmentChangeListener;
    }

    @Override
    public void setClearAssignmentListener(Consumer<List<IceLibraryAssignmentModelItem>> clearAssignmentListener) {
        this.clearAssignmentListener = clearAssignmentListener;
    }

    /**
     * Gets the listener that is notified when an assignment change occurs.
     *
     * @return The listener.
     */
    protected BiConsumer<List<IceLibraryAssignmentModelItem>, List<IceLibraryItemShell>> getAssignmentChangeListener() {
        return assignmentChangeListener;
    }

    /**
     * Gets the listener that is notified when a clear assignment action occurs.
     *
     * @return The listener.
     */
    protected Consumer<List<IceLibraryAssignmentModelItem>> getClearAssignmentListener() {
        return clearAssignmentListener;
    }
}
