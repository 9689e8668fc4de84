/*
 * Keeps two listener lists for a report table data provider, one for data changes and one for the
 * data source being closed. Subclasses call the protected fire methods to notify them. Each fire
 * method copies its list into a set first, so a listener registered more than once is called only
 * once per event, and listeners may add or remove themselves while an event is being sent.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import com.dalmedex.icebox.icecore.ui.listeners.DataChangeEventArguments;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractReportTableDataChangeNotifier implements ReportTableDataProvider {

    /**
     * Listeners told about data changes. Duplicates are allowed here, and remove drops one
     * occurrence at a time.
     */
    private final List<DataChangeListener> dataChangeListeners = new ArrayList<>();

    /**
     * Listeners told that the source was closed. They are called through the same
     * handleDataChanged callback as data-change listeners.
     */
    private final List<DataChangeListener> dataSourceClosedListeners = new ArrayList<>();

    @Override
    public void addDataChangeListener(DataChangeListener l) {
        this.dataChangeListeners.add(l);
    }

    @Override
    public void removeDataChangeListener(DataChangeListener l) {
        this.dataChangeListeners.remove(l);
    }

    @Override
    public void addDataSourceClosedListener(DataChangeListener l) {
        this.dataSourceClosedListeners.add(l);
    }

    @Override
    public void removeDataSourceClosedListener(DataChangeListener l) {
        this.dataSourceClosedListeners.remove(l);
    }

    /**
     * Forgets every listener of both kinds. Nothing is notified after this unless listeners are
     * added again.
     */
    @Override
    public void dispose() {
        this.dataChangeListeners.clear();
        this.dataSourceClosedListeners.clear();
    }

    protected void fireDataChanged(DataChangeEventArguments eventArgs) {
        // The set copy means the call order is not the order of registration.
        dataChangeListeners.stream().collect(Collectors.toSet()).forEach(l -> l.handleDataChanged(eventArgs));
    }

    protected void fireDataSourceClosed(DataChangeEventArguments eventArgs) {
        // Closed listeners get handleDataChanged as well, so only the list they were added to
        // tells the two events apart.
        dataSourceClosedListeners.stream().collect(Collectors.toSet()).forEach(l -> l.handleDataChanged(eventArgs));
    }

}
