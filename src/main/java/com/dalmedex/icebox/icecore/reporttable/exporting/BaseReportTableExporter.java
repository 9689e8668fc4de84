package com.dalmedex.icebox.icecore.reporttable.exporting;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableBaseConfigurationConsumer;

/**
 * Represents a {@link ReportTableExporter} (which are used by the report table)
 * that can use GUI/user-defined configuration parameters.
 */
public abstract class BaseReportTableExporter extends ReportTableBaseConfigurationConsumer implements ReportTableExporter {

    @Override
    public String getDefaultFileName() {
        // Null tells the caller to use the default file name option shared by all exporters.
        return null;
    }
}
