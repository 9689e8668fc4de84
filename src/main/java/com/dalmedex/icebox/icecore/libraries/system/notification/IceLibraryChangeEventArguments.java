package com.dalmedex.icebox.icecore.libraries.system.notification;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.util.List;

/**
 * Contains data describing a change made to an ICE library.
 */
public class IceLibraryChangeEventArguments {

    /**
     * None of the constructor arguments are null-checked, so every getter may return null.
     */
    private final IceLibrary source;
    private final IceLibraryChangeType changeType;
    private final List<IceLibraryItemShell> changedItems;

    /**
     * Instantiates an IceLibraryChangeEventArguments instance.
     * @param source The library that generated the change.
     * @param changeType The type of change that occurred.
     * @param changedItems The items that were changed in the library.
     */
    public IceLibraryChangeEventArguments(IceLibrary source, IceLibraryChangeType changeType, List<IceLibraryItemShell> changedItems) {
        this.source = source;
        this.changeType = changeType;
        // The list reference is stored as given, so later changes to the caller's list show
        // through getChangedItems.
        this.changedItems = changedItems;
    }

    /**
     * Gets the library that generated the change.
     * @return The library that generated the change.
     */
    public IceLibrary getSource() {
        return source;
    }

    /**
     * Gets the type of change that occurred.
     * @return The type of change that occurred.
     */
    public IceLibraryChangeType getChangeType() {
        return changeType;
    }

    /**
     * Gets the items that were changed in the library.
     * @return The items that were changed in the library.
     */
    public List<IceLibraryItemShell> getChangedItems() {
        return changedItems;
    }

}
