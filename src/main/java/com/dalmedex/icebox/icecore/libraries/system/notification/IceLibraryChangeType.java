package com.dalmedex.icebox.icecore.libraries.system.notification;

/**
 * Enumerates the reasons an IceLibraryChangeListener can be notified of a library change event.
 */
public enum IceLibraryChangeType {
    /**
     * The first constant concerns the whole library. The other three each concern a single item.
     */
    LIBRARY_LOADED,
    LIBRARY_ITEM_ADDED,
    LIBRARY_ITEM_DELETED,
    LIBRARY_ITEM_MODIFIED
}
