package com.dalmedex.icebox.icecore.reporttable.data.providers;

import com.dalmedex.icebox.icecore.ui.listeners.DataChangeNotifier;

/**
 * Provides report table rows and summary data that can also notify about source data changes
 */
public interface ReportTableDataProvider extends DataChangeNotifier {

    /**
     * Loads and returns report table data either from source/cache based on reload flag
     *
     * @param reload If true, then backing source is reloaded, creating new {@link ReportTableData} object from source data
     * @return Populated {@link ReportTableData} object after source reads
     */
    public ReportTableData getData(boolean reload);

    /**
     * BaseReportTableDataProvider also detaches from its source here and releases it if
     * releasable.
     */
    public void dispose();

}
