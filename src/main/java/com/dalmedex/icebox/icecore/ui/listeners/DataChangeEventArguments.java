package com.dalmedex.icebox.icecore.ui.listeners;

/**
 * The arguments of a data change event. The event itself is the news: the listener reloads what
 * it shows from the source.
 */
public class DataChangeEventArguments {
    public DataChangeEventArguments() {
    }
}
