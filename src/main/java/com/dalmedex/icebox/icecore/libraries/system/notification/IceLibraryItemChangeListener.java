package com.dalmedex.icebox.icecore.libraries.system.notification;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

/**
 * Interface defining an API for handling IceLibraryItem change events.
 */
@FunctionalInterface
public interface IceLibraryItemChangeListener {

    /**
     * Handles a change to the IceLibraryItemShell instance and its parent library.
     * @param changeType The type of change that occurred.
     * @param changedItem The item that changed.
     */
    public void handleChange(IceLibraryChangeType changeType, IceLibraryItemShell changedItem);

}
