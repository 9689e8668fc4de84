package com.dalmedex.icebox.icecore.ui.listeners;

/**
 * Told when the data of a {@link DataChangeNotifier} changes, or when its source is closed.
 */
@FunctionalInterface
public interface DataChangeListener {
    public void handleDataChanged(DataChangeEventArguments args);
}
