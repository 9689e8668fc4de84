package com.dalmedex.icebox.icecore.reporttable.exporting;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableLayout;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;

import java.io.File;
import java.io.IOException;

/**
 * An interface describing an exporter object that takes the data from the report table
 * and puts it in files.
 */
public interface ReportTableExporter {

    /**
     * Performs {@link ReportTableData} export to the specified file.
     * @param file                      the {@link File} where the report table will be
     *                                  exported to.
     * @param data                      the {@link ReportTableData} which will be
     *                                  exported.
     * @param tableLayout               the {@link ReportTableLayout}, representing the
     *                                  layout of the table.
     * @param authorConfiguration      the {@link ReportTableAuthorConfiguration}
     *                                  representing all the configuration of the report
     *                                  table, including its display and behavior.
     * @throws IOException              if the specified file has some I/O issues.
     */
    void doExport(File file, ReportTableData data, ReportTableLayout tableLayout,
        ReportTableAuthorConfiguration authorConfiguration) throws IOException;

    /**
     * Gets this exporter's file extension, as it will be used when generating the file
     * to export to.
     *
     * @return  the exporter's file extension, to be appended to the name of the file
     *          to export to.
     */
    String getFileExtension();

    /**
     * Gets the exporter's default file name when asking user to export specified report
     * table data.
     *
     * @return  the default file name, or null if an exporter wishes to use the default
     *          file name option used for all exporters.
     */
    String getDefaultFileName();
}
