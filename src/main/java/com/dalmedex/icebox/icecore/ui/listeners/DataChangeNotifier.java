package com.dalmedex.icebox.icecore.ui.listeners;

/**
 * A data source that tells its listeners when its data changes and when it is closed.
 */
public interface DataChangeNotifier {
    public void addDataChangeListener(DataChangeListener listener);

    public void removeDataChangeListener(DataChangeListener listener);

    public void addDataSourceClosedListener(DataChangeListener listener);

    public void removeDataSourceClosedListener(DataChangeListener listener);
}
