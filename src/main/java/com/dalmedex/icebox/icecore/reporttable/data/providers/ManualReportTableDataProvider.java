package com.dalmedex.icebox.icecore.reporttable.data.providers;

/**
 * This class lets you call the {@link AbstractReportTableDataChangeNotifier#fireDataChanged(DataChangeEventArguments)} or
 * {@link AbstractReportTableDataChangeNotifier#fireDataSourceClosed(DataChangeEventArguments)} method manually to signal changes in
 * table data.
 */
public class ManualReportTableDataProvider extends AbstractReportTableDataChangeNotifier {

    /**
     * Always null. Users of this provider get data elsewhere and only receive events that
     * subclasses fire.
     */
    @Override
    public ReportTableData getData(boolean reload) {
        return null;
    }

}
