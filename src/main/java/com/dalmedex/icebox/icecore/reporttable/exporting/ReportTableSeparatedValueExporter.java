/*
 * Writes report table data to a delimited text file: a header row of column display names, one
 * line per data row, and, when enabled, a block of summary lines laid out from the summary field
 * grid. The constructor sets the extension, default file name and delimiter from positional
 * parameters. loadParameters can later override these and also turn the summary on; the factory
 * calls it with only the keys listed by getParameterPropertyKeys. doExport first picks the
 * exportable columns, then builds each line with constructLine or getSummaryText, passing every
 * cell through convertTableValueToString and escapeValue.
 */
package com.dalmedex.icebox.icecore.reporttable.exporting;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryFieldConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableFormatType;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableImageValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableNumericValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableTextValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.Collectors;

/**
 * A {@link ReportTableExporter} that writes the report table data to a separated value file.
 */
public class ReportTableSeparatedValueExporter extends BaseReportTableExporter {

    // The type identifier for this export.
    public static final String SEPARATED_VALUE_EXPORT_TYPE = "separatedValue";

    // Property key used for configuring the delimiter of an instance of this class.
    private static final String DELIMITER_PROPERTY_KET_NAME = "delimiter";

    // The IDs of the columns that will be exported. null will denote all columns will be used.
    private String[] columnsToExport;

    // The extension that will be appended to the exported file.
    private String fileExtension = "csv";

    // The delimeter used to separate values in a separated value file
    private String delimiter = ",";

    // The filename used when exporting this table to a new file.
    private String defaultFileName;

    /**
     * Starts as false and is only set by loadParameters, so a summary is written only after a
     * setting of "true" is loaded.
     */
    private boolean exportSummary;

    /**
     * Constructs a {@link ReportTableSeparatedValueExporter} initializes it according to the specifications below
     * @param columnsToExport   a {@code String[]} of column IDs that must be included in the export. A value of null
     *                          means all columns will be exported.
     * @param exporterParameters    the {@code String[]} that corresponds this exporter's configuration parameters.
     */
    public ReportTableSeparatedValueExporter( String[] columnsToExport, String[] exporterParameters ) {
        // Kept as given; null selects every column whose formatter is not INTERACTION, and
        // loadParameters may replace it with a parsed list.
        this.columnsToExport = columnsToExport;

        // Extract all parameter values for this exporter.
        if ( exporterParameters != null ) {
            // The parameters are positional: index 0 is the file extension, index 1 the default
            // file name and index 2 the delimiter. A shorter array keeps the field defaults for
            // the missing positions, such as "csv" and ",".
            if ( exporterParameters.length > 0 ) {
                this.fileExtension = exporterParameters[0];
            }
            if ( exporterParameters.length > 1 ) {
                this.defaultFileName = exporterParameters[1];
            }
            //if there is a third parameter recover it as the delimiter.
            if ( exporterParameters.length > 2 ) {
                this.delimiter = exporterParameters[2];
            }
        }
    }

    @Override
    public void doExport(File file, ReportTableData data,
                         ReportTableLayout dataLayout, ReportTableAuthorConfiguration dataConfiguration) throws IOException {

        // A missing file is created so the canWrite check below can pass for a new path.
        if (!file.exists()) {
            file.createNewFile();
        }

        // If the file cannot be written, the method returns without writing anything and without
        // throwing.
        if (file.canWrite()) {
            List<ReportTableRow> tableRows = data.getRowData();

            // FileWriter without the append flag truncates any existing content and uses the
            // platform default charset.
            FileWriter fw = new FileWriter(file);
            // The same filtered column list drives both the header and every row, so the cells
            // stay aligned under their headers.
            List<ReportTableColumnLayout> columnsToExport = getColumnsToExport(dataLayout.getColumnLayouts(), this.columnsToExport, dataConfiguration);

            // Write the header
            String line = constructHeaderLine(columnsToExport);
            // Lines end in "\n" on every platform, and the last data line also gets one.
            fw.write(line + "\n" );

            // Write the table rows.
            for (ReportTableRow row : tableRows) {
                line = constructLine(row, columnsToExport);
                fw.write(line + "\n" );
            }
            // The summary needs both this exporter's flag and the table configuration's
            // show-summary flag.
            if (this.exportSummary && dataConfiguration.isShowSummary()) {
                String summaryText = this.getSummaryText(data, dataConfiguration);
                if (!summaryText.isEmpty() && this.exportSummary) {
                    fw.write("\n"); // Put summary separated from table data by a new line
                    fw.write(summaryText);
                }
            }

            fw.close();
        }
    }

    private String constructLine(ReportTableRow row, List<ReportTableColumnLayout> columnLayouts) {

        StringBuilder lineBuilder = new StringBuilder();

        for (int i = 0; i < columnLayouts.size(); i++) {
            // Values are looked up by column ID, while the header uses the display name of the
            // same layout.
            ReportTableValue tableValue = row.getValue(columnLayouts.get(i).getId());
            String stringValue = escapeValue(this.convertTableValueToString(tableValue), this.delimiter);
            // The delimiter goes only between cells, so three columns give "a,b,c" with no
            // trailing delimiter.
            if (i == columnLayouts.size() - 1){
                lineBuilder.append(stringValue);
            } else {
                lineBuilder.append(stringValue);
                lineBuilder.append(this.delimiter);
            }
        }
        return lineBuilder.toString();
    }

    private String constructHeaderLine(List<ReportTableColumnLayout> columnLayouts) {
        StringBuffer headerLine = new StringBuffer();

        writeColumnName(headerLine, columnLayouts);
        return headerLine.toString();
    }

    private void writeColumnName(StringBuffer headerLine, List<ReportTableColumnLayout> columnLayouts) {
        for (int i = 0; i < columnLayouts.size(); i++) {
            String columnName = escapeValue(columnLayouts.get(i).getDisplayName(), this.delimiter);
            if (i == columnLayouts.size() - 1){
                headerLine.append(columnName);
            } else {
                headerLine.append(columnName);
                headerLine.append(this.delimiter);
            }
        }
    }

    /**
     * Matching uses String.equals, so it is exact and case sensitive.
     */
    private boolean arrayContains(String str, String[] columnArray) {
        boolean contains = false;
        for (String item : columnArray) {
            if (item.equals(str)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private List<ReportTableColumnLayout> getColumnsToExport(List<ReportTableColumnLayout> columnLayouts,
                                                             String[] columnsToExport,
                                                             ReportTableAuthorConfiguration dataConfiguration) {

        List<ReportTableColumnLayout> columnLayoutsToExport = new ArrayList<>();
        // Column configs are keyed by the ID of their column layout; two configs with the same ID
        // make Collectors.toMap throw IllegalStateException.
        Map<String, ReportTableColumnConfiguration> columnConfigurationMap = dataConfiguration
                .getColumnConfigs()
                .stream()
                .collect( Collectors.toMap( colConfig -> colConfig.getColumnLayout().getId(), colConfig -> colConfig ) );
        // Output order follows the layout's column order, not the order of columnsToExport. IDs in
        // columnsToExport that match no layout are ignored.
        for ( ReportTableColumnLayout columnLayout : columnLayouts ) {
            String columnId = columnLayout.getId();
            // A column is kept only when it is selected (or no selection exists) and its
            // configuration allows text output. A layout column with no configuration is dropped,
            // because columnFormatSupported gets null.
            if ( ( columnsToExport == null
                        || arrayContains( columnId, columnsToExport ) )
                    && this.columnFormatSupported( columnConfigurationMap.get( columnId ) ) ) {
                columnLayoutsToExport.add( columnLayout );
            }
        }
        return columnLayoutsToExport;
    }

    private boolean columnFormatSupported( ReportTableColumnConfiguration columnConfiguration ) {
        // This method checks whether or not a column can be exported based on the formatter
        // it is using. If the formatter listed for this column returns text-based output
        // (i.e. can be written as a column in a file) then it should be supported. Otherwise
        // it should not.
        boolean supported = false;
        if ( columnConfiguration != null ) {
            supported = formatterSupportsTextOutput( columnConfiguration.getValueFormatter() );
        }
        return supported;
    }

    private boolean formatterSupportsTextOutput ( ReportTableValueFormatter formatter ) {

        // Every format type except INTERACTION counts as text output.
        ReportTableFormatType formatType = formatter.getFormatType();
        return !ReportTableFormatType.INTERACTION.equals(formatType);
    }

    /**
     * Text values are cast directly, image values are written as their name, and numeric values as
     * their formatted string. Any other type, including a null value, becomes a fixed placeholder
     * message instead.
     */
    private String convertTableValueToString(ReportTableValue tableValue) {
        if (tableValue instanceof ReportTableTextValue) {
            return  (String) tableValue.getValue();
        } else if (tableValue instanceof ReportTableImageValue){
            ReportTableImageValue imageValue = (ReportTableImageValue) tableValue;
            return imageValue.getName();
        } else if (tableValue instanceof ReportTableNumericValue) {
            ReportTableNumericValue numericValue = (ReportTableNumericValue) tableValue;
            return numericValue.getFormattedValue();
        }
        return "Object format not supported";
    }

    /**
     * Quoting happens only when the value contains the delimiter. For example, with delimiter ","
     * the value a,"b" becomes "a,""b""" (inner quotes doubled, whole value quoted), while a"b with
     * no comma is left as it is.
     */
    private String escapeValue(String value, String delimeter) {
        if (value.contains(delimeter)) {
            // Double any quotes and surround the value with quotes.
            String stringToSurround = value.replaceAll("\"", "\"\"");
            return "\"" + stringToSurround + "\"";
        }
        return value;
    }

    @Override
    public String getFileExtension() {
        return this.fileExtension;
    }

    @Override
    public String getDefaultFileName() {
        return this.defaultFileName;
    }

    private String getSummaryText ( ReportTableData data,
                                    ReportTableAuthorConfiguration reportTableConfiguration ) {

        StringBuilder summaryTextBuilder = new StringBuilder();
        // Summary fields are placed on a grid. Each gridY becomes one output line from row 0 up to
        // the largest gridY, and each gridX becomes one delimited cell.
        int currentGridY = 0;
        ReportTableSummaryConfiguration summaryConfiguration = reportTableConfiguration.getSummaryConfiguration();
        if (summaryConfiguration != null && summaryConfiguration.getFieldConfigurations() != null && summaryConfiguration.isVisible()) {
            HashMap<String, ReportTableValue> summaryValues = data.getSummary().getValues();
            // The lists from groupingBy are local, so sorting them below changes no configuration.
            Map<Integer, List<ReportTableSummaryFieldConfiguration>> gridYMap = summaryConfiguration.getFieldConfigurations().values().stream()
                    .collect(Collectors.groupingBy(ReportTableSummaryFieldConfiguration::getGridY));

            OptionalInt maxGridY = gridYMap.keySet().stream().mapToInt(v -> v).max();
            if (maxGridY.isPresent()) {

                // Rows with no fields still produce an empty line. For example, fields A(x0,y0),
                // B(x2,y0) and C(x1,y2) give "A,,B", then "", then ",C".
                while (currentGridY <= maxGridY.getAsInt()) {
                    List<ReportTableSummaryFieldConfiguration> fieldConfigurationList = gridYMap.get(currentGridY);
                    if (fieldConfigurationList != null && !fieldConfigurationList.isEmpty()) {
                        // Sorting by gridX lets a single iterator walk the fields in step with
                        // currentGridX.
                        fieldConfigurationList.sort(Comparator.comparingInt(ReportTableSummaryFieldConfiguration::getGridX));

                        int finalGridX = fieldConfigurationList.get(fieldConfigurationList.size() - 1).getGridX();
                        Iterator<ReportTableSummaryFieldConfiguration> iterator = fieldConfigurationList.iterator();
                        ReportTableSummaryFieldConfiguration nextFieldConfiguration = iterator.next();

                        int currentGridX = 0;

                        // A delimiter is written before every cell after the first, so skipped
                        // positions leave empty cells between fields. If a field has a negative
                        // gridX, or two fields share a gridX, currentGridX never matches the later
                        // entry, so it is not written.
                        while (currentGridX <= finalGridX) {
                            if (currentGridX > 0) {
                                summaryTextBuilder.append(this.delimiter);
                            }
                            if (nextFieldConfiguration.getGridX() == currentGridX) {
                                // A field whose formatter is INTERACTION keeps its cell position
                                // but is written as an empty cell.
                                if (this.formatterSupportsTextOutput(nextFieldConfiguration.getFormatter())) {
                                    String stringValue = escapeValue(convertTableValueToString(summaryValues.get(nextFieldConfiguration.getID())), this.delimiter);
                                    summaryTextBuilder.append(stringValue);
                                }
                                if (iterator.hasNext()) {
                                    nextFieldConfiguration = iterator.next();
                                } else {
                                    // Leaving after the last field ends the line at its final
                                    // field, with no trailing delimiter.
                                    break;
                                }
                            }
                            currentGridX++;
                        }
                    }
                    summaryTextBuilder.append("\n");
                    currentGridY++;
                }
            }
        }
        return summaryTextBuilder.toString();
    }

    @Override
    public List<String> getParameterPropertyKeys() {
        // These keys control which settings the factory passes to loadParameters; settings under
        // any other key are filtered out before the call.
        return Arrays.asList("columnsToExport", "fileExtension", "defaultFileName", "exportSummary", DELIMITER_PROPERTY_KET_NAME);
    }

    @Override
    public void loadParameters(Map<String, String> properties) {
        // The superclass handles the shared configuration first, then the keys below override this
        // exporter's fields.
        super.loadParameters( properties );
        String columnsToExportStr = properties.get("columnsToExport");
        // The list is split on commas only, with no trimming, so "id,name" gives the two IDs "id"
        // and "name", but "id, name" gives "id" and " name". Missing or empty values leave the
        // current selection unchanged.
        if (columnsToExportStr != null && !columnsToExportStr.isEmpty()) {
            this.columnsToExport = columnsToExportStr.split(",");
        }

        String fileExtensionStr = properties.get("fileExtension");
        if (fileExtensionStr != null && !fileExtensionStr.isEmpty()) {
            this.fileExtension = fileExtensionStr;
        }

        String defaultFileNameStr = properties.get("defaultFileName");
        if (defaultFileNameStr != null && !defaultFileNameStr.isEmpty()) {
            this.defaultFileName = defaultFileNameStr;
        }

        String exportSummaryStr = properties.get("exportSummary");
        if (exportSummaryStr != null && !exportSummaryStr.isEmpty()) {
            // Any non-empty value other than a case-insensitive "true" turns the summary off,
            // while a missing or empty value keeps the previous setting.
            this.exportSummary = "true".equalsIgnoreCase(exportSummaryStr);
        }

        // A delimiter loaded here replaces one set from the constructor's third parameter; an
        // empty value cannot clear it.
        String delimiter = properties.get(DELIMITER_PROPERTY_KET_NAME);
        if (delimiter != null && !delimiter.isEmpty()) {
            this.delimiter = delimiter;
        }
    }
}
