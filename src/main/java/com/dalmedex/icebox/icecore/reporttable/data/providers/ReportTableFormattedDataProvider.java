/*
 * Wraps another provider and returns a formatted, optionally sorted copy of its data. Each call
 * builds new rows that hold only the configured columns, with values passed through each column's
 * formatter. Summary values go through their field formatters. Listener registration and dispose
 * go straight to the wrapped provider, so events come from it unchanged.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryFieldConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;
import com.dalmedex.icebox.icecore.reporttable.data.sorters.ReportTableSorter;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportTableFormattedDataProvider implements ReportTableDataProvider {

    private ReportTableDataProvider dataProvider;

    private ReportTableAuthorConfiguration configuration;

    public ReportTableFormattedDataProvider(ReportTableDataProvider dataProvider, ReportTableAuthorConfiguration configuration) {
        this.dataProvider = dataProvider;
        this.configuration = configuration;
    }

    /**
     * A new formatted copy is built on every call, even when reload is false and the wrapped
     * provider returns cached data.
     */
    @Override
    public ReportTableData getData(boolean reload) {
        ReportTableData data = this.dataProvider.getData(reload);
        ReportTableData formattedData = formatData(data);

        ReportTableSorter sorter = this.configuration.getSorter();
        if (sorter != null) {
            // Sort data using configuration sorter
            sorter.sort(formattedData);
        }

        return formattedData;
    }

    /**
     * Works only from the configuration's column list, so values for unconfigured columns are
     * dropped. Null values are left out rather than stored.
     */
    private ReportTableData formatData(ReportTableData originalData) {

        List<ReportTableRow> formattedRows = new ArrayList<>();
        for (ReportTableRow rowData : originalData.getRowData()) {
            ReportTableRow formattedRow = new ReportTableRow();
            // Id and details are copied over so the formatted row still refers to the same item.
            formattedRow.setId(rowData.getId());
            formattedRow.setDetails(rowData.getDetails());
            formattedRows.add(formattedRow);

            for (ReportTableColumnConfiguration colConfig : this.configuration.getColumnConfigs()) {
                String fieldId = colConfig.getColumnLayout().getId();
                ReportTableValue value = rowData.getValue(fieldId);
                if (value != null) {
                    ReportTableValueFormatter formatter = colConfig.getValueFormatter();
                    // A column without a formatter keeps its raw value.
                    ReportTableValue formattedValue = (formatter == null) ? value
                            : formatter.format(value);
                    formattedRow.add(fieldId, formattedValue);
                }
            }
        }

        // Always non-null. It stays empty when there is no summary configuration or no field
        // configurations.
        ReportTableSummary formattedSummary = new ReportTableSummary();
        ReportTableSummary summary = originalData.getSummary();
        ReportTableSummaryConfiguration summaryConfig = this.configuration.getSummaryConfiguration();
        if (summaryConfig != null) {
            Map<String, ReportTableSummaryFieldConfiguration> fieldConfigs = summaryConfig.getFieldConfigurations();

            if (fieldConfigs != null) {
                // format each summary value with the formatter of its field configuration
                HashMap<String, ReportTableValue> fields = summary.getValues();
                // Each stored summary value is looked up by its field id in the configuration and
                // passed through that field's formatter.
                for (String fieldId : fields.keySet()) {
                    ReportTableValue value = fields.get(fieldId);
                    ReportTableSummaryFieldConfiguration fieldConfig = fieldConfigs.get(fieldId);
                    formattedSummary.addValue(fieldId, fieldConfig.getFormatter().format(value));
                }
            }
        }

        // The formatter and interaction maps are passed through as they are, not copied.
        return new ReportTableData(formattedRows, formattedSummary, originalData.getColumnFormatters(), originalData.getInteractions());
    }

    /**
     * Only a registration pass-through to the wrapped provider. This wrapper keeps no listeners of
     * its own.
     */
    @Override
    public void addDataChangeListener(DataChangeListener l) {
        this.dataProvider.addDataChangeListener(l);

    }

    @Override
    public void removeDataChangeListener(DataChangeListener l) {
        this.dataProvider.removeDataChangeListener(l);
    }

    @Override
    public void addDataSourceClosedListener(DataChangeListener l) {
        this.dataProvider.addDataSourceClosedListener(l);
    }

    @Override
    public void removeDataSourceClosedListener(DataChangeListener l) {
        this.dataProvider.removeDataSourceClosedListener(l);
    }

    @Override
    public void dispose() {
        this.dataProvider.dispose();
    }

}
