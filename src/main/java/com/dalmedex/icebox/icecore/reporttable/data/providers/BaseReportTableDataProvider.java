/*
 * Builds ReportTableData from a ReportTableSource as the author configuration directs. It collects
 * item nodes from the source and from plugin adapters, then fills one row per node, column by
 * column. Columns load in dependency order, and row ids and details are set after them. Next it
 * filters the rows, computes an optional summary, also in dependency order, and resolves
 * formatters and interactions. The result is cached until the next reload. Change events from the
 * source trigger a reload and are then passed on, closed events are passed on directly, and
 * dispose detaches from the source and releases it.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAuthorConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryFieldConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.filters.ReportTableFilter;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportTableColumnValueGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportTableSummaryValueGetter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportTableValueGetter;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;
import com.dalmedex.icebox.icecore.reporttable.plugin.IceReportTableAdapter;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeEventArguments;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeListener;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.report.ReportSettings;
import net.dalmedex.icecore.plugin.PluginManager;

public class BaseReportTableDataProvider extends AbstractReportTableDataChangeNotifier {

    private final ReportTableAuthorConfiguration configuration;

    private final ReportTableSource sourceData;

    /**
     * Stored in a field so that dispose can remove this exact listener instance. A fresh lambda
     * would not match the registered one.
     */
    private final DataChangeListener sourceDataChangedListener = (e) -> this.handleDataChanged(e);

    private final DataChangeListener sourceDataClosedListener = (e) -> this.fireDataSourceClosed(e);

    /**
     * Stays null until the first loadTableData call, and also after a load that threw.
     */
    private ReportTableData tableData;

    /**
     * Both arguments are required. Listeners are attached only when the source can notify, and no
     * data is loaded here.
     */
    public BaseReportTableDataProvider(ReportTableAuthorConfiguration configuration, ReportTableSource sourceData) throws IllegalStateException {
        super();
        this.configuration = configuration;
        this.sourceData = sourceData;

        if (configuration != null && sourceData != null) {
            this.tableData = null;
            if (sourceData instanceof DataChangeNotifier) {
                DataChangeNotifier notifier = (DataChangeNotifier) sourceData;
                notifier.addDataChangeListener(this.sourceDataChangedListener);
                notifier.addDataSourceClosedListener(this.sourceDataClosedListener);
            }
        } else {
            throw new IllegalStateException("Cannot initialize data provider when no author configuration and/or source data exist");
        }
    }

    /**
     * With reload false this returns the cached result, which is null if nothing has been loaded
     * yet. Synchronisation keeps it from reading while a load is half done.
     */
    @Override
    public synchronized ReportTableData getData(boolean reload) {
        if (reload) {
            loadTableData();
        }
        return this.tableData;
    }

    public synchronized void loadTableData() {
        // Cleared first so that if any step below throws, no stale data survives and
        // getData(false) returns null.
        this.tableData = null;

        // Rows are filtered only after every column and the row-level data are loaded, so the
        // filter sees complete rows.
        List<ReportTableRow> rows = filterRows(loadRowData(this.sourceData));

        ReportTableSummary summary = null;

        if (this.configuration.isShowSummary()) {
            // The summary is computed over the filtered rows only.
            summary = loadSummary(this.sourceData.getSettings(), rows);
        }

        // Keyed by column layout id. If two columns share an id, the later one's formatter wins.
        Map<String, ReportTableValueFormatter> formatters = new HashMap<>();
        for (ReportTableColumnConfiguration colConfig : this.configuration.getColumnConfigs()) {
            formatters.put(colConfig.getColumnLayout().getId(), colConfig.getValueFormatter());
        }

        Map<String, ReportTableInteraction> interactions = new HashMap<>();
        // Each interaction is looked up by name but stored under its configuration id.
        for (ReportTableInteractionConfiguration interConfig : this.configuration.getInteractionsSection().getInteractionConfigs().values()) {
            ReportTableInteraction interaction = this.sourceData.getInteraction(interConfig.getName());
            if (interaction == null) {
                // the interaction may be provided by the report table adapter of some other plugin
                for (IceReportTableAdapter reportTableAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceReportTableAdapters()) {
                    interaction = reportTableAdapter.getInteraction(this.configuration.getID(), interConfig.getName());
                    if (interaction != null) {
                        break;
                    }
                }
            }
            if (interaction != null) {
                interactions.put(interConfig.getId(), interaction);
            } else {
                // One unresolved interaction aborts the whole load, and tableData stays null.
                throw new IllegalStateException("Report table source does not contain interaction with name " + interConfig.getName());
            }
        }

        this.tableData = new ReportTableData(rows, summary, formatters, interactions);
    }

    /**
     * Returns one row per item node, in node order, holding a value for every configured column
     * plus the node's id and details.
     */
    private List<ReportTableRow> loadRowData(ReportTableSource itemSource) {
        List<ReportTableItemSource> fieldNodes = itemSource.getFieldNodes();

        // now append the field node data from plugins
        if(fieldNodes == null ) {
            // An empty list, so that adapters can still append nodes when the source has none.
            fieldNodes = new ArrayList<>();
        }
        // Each adapter gets the same list and may append its own nodes. These become extra rows
        // after the source's own.
        for( IceReportTableAdapter reportTableAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceReportTableAdapters() ) {
            reportTableAdapter.appendFieldData(this.configuration.getID(), fieldNodes);
        }

        // The rows start empty. loadColumn creates them on demand, at the same index as their
        // node.
        List<ReportTableRow> rows = new ArrayList<>(fieldNodes.size());
        Collection<ReportTableColumnConfiguration> columnConfigs = this.configuration.getColumnConfigs();
        int prevColumnCnt = 0, nextColumnCnt = 0;

        List<String> loadedColumnIds = new ArrayList<>();
        List<ReportTableColumnConfiguration> loadedColumns = new ArrayList<>();
        List<ReportTableColumnConfiguration> remainingColumns = new ArrayList<>();

        remainingColumns.addAll(columnConfigs);

        // Each pass loads every remaining column whose dependencies are already loaded, and the
        // loop stops after a pass that loads nothing. Example: A has no dependencies, B needs C,
        // and C needs A. Pass 1 loads A and then C, because ids are added during the pass. Pass 2
        // loads B. Pass 3 finds nothing left, and the counts are equal, so it exits. A cycle such
        // as B needing C while C needs B loads nothing and ends the loop.
        do {
            // repeat loading columns as long as columns whose dependencies are met get loaded
            prevColumnCnt = remainingColumns.size();
            nextColumnCnt = prevColumnCnt;

            loadedColumns.clear();

            for (ReportTableColumnConfiguration colConfig : remainingColumns) {
                ReportTableColumnLayout colLayout = colConfig.getColumnLayout();
                // A column's value getter may read earlier columns' values from the same row,
                // which is why those columns must be loaded first.
                if (checkGetterForDependency(loadedColumnIds, colConfig.getValueGetter())) {
                    loadColumn(fieldNodes, colLayout.getId(), colConfig.getValueGetter(), colConfig.getValueFormatter(), rows);
                    loadedColumns.add(colConfig);
                    loadedColumnIds.add(colLayout.getId());
                }
            }

            // Removed after the loop over remainingColumns, because removing inside it would break
            // the iteration.
            for (ReportTableColumnConfiguration colConfig : loadedColumns) {
                // remove loaded columns from remaining columns
                remainingColumns.remove(colConfig);
                nextColumnCnt--;
            }
        } while (prevColumnCnt != nextColumnCnt);

        // Any column left over had a missing or cyclic dependency. Throwing here stops the load
        // before the row-level data is set.
        if (remainingColumns.size() > 0) {
            throw new IllegalStateException("Some columns of the report table could not be loaded because dependent columns were not loaded or missing " + remainingColumns);
        }

        // lastly load the item level details and id
        loadRowLevelData(fieldNodes, rows);

        // Row ids and details are set last, so they cover rows even when no columns are
        // configured.
        return rows;
    }

    /**
     * Returns null when there is no summary configuration. Otherwise every configured field gets a
     * value, or the method throws.
     */
    private ReportTableSummary loadSummary(ReportSettings settings, List<ReportTableRow> rows) throws IllegalStateException {
        ReportTableSummaryConfiguration summaryConfig = this.configuration.getSummaryConfiguration();
        ReportTableSummary summary = null;

        if (summaryConfig != null) {
            summary = new ReportTableSummary();

            int prevFieldCnt = 0, nextFieldCnt = 0;

            List<String> loadedFieldIds = new ArrayList<>();
            List<ReportTableSummaryFieldConfiguration> loadedSummaryFields = new ArrayList<>();
            List<ReportTableSummaryFieldConfiguration> remainingSummaryFields = new ArrayList<>();

            remainingSummaryFields.addAll(summaryConfig.getFieldConfigurations().values());

            do {
                // repeat loading fields as long as fields whose dependencies are met get loaded
                prevFieldCnt = remainingSummaryFields.size();
                nextFieldCnt = prevFieldCnt;

                loadedSummaryFields.clear();

                // The same dependency loop as for columns. Here the dependencies name other
                // summary field ids, not columns.
                for (ReportTableSummaryFieldConfiguration summaryConfig2 : remainingSummaryFields) {
                    ReportTableSummaryValueGetter valueGetter = summaryConfig2.getValueGetter();
                    if (checkGetterForDependency(loadedFieldIds, valueGetter)) {
                        // The getter receives the summary built so far, so it can read fields
                        // loaded before it.
                        ReportTableValue value = valueGetter.getValue(settings, rows, summary);
                        summary.addValue(summaryConfig2.getID(), value);
                        loadedSummaryFields.add(summaryConfig2);
                        loadedFieldIds.add(summaryConfig2.getID());
                    }
                }

                for (ReportTableSummaryFieldConfiguration summaryConfig2 : loadedSummaryFields) {
                    // remove loaded fields from remaining fields
                    remainingSummaryFields.remove(summaryConfig2);
                    nextFieldCnt--;
                }

            } while (prevFieldCnt != nextFieldCnt);

            // Fields left over depend on missing or cyclic summary fields.
            if (remainingSummaryFields.size() > 0) {
                throw new IllegalStateException("Some summary cells of the pricing sheet could not be loaded because dependent summary cells were not loaded or missing");
            }

        }
        return summary;
    }

    /**
     * Walks the nodes and rows in parallel by index. Node i always writes into row i, creating it
     * if the rows list is still shorter.
     */
    private void loadColumn(List<ReportTableItemSource> fieldNodes, String columnId, ReportTableColumnValueGetter valueGetter, ReportTableValueFormatter valueFormatter, List<ReportTableRow> rows) {

        int rowNum = 0;
        for (ReportTableItemSource fieldNode : fieldNodes) {
            ReportTableRow row = null;
            // With the rows list still empty on the first column, each row is created here.
            if (rowNum < rows.size()) {
                row = rows.get(rowNum);
            }
            if (row == null) {
                row = new ReportTableRow();
                rows.add(row);
            }
            ReportTableValue value = valueGetter.getValue(fieldNode, row);
            row.add(columnId, value);

            rowNum++;
        }
    }

    /**
     * Uses the same index pairing as loadColumn, so each row gets the id and details of the node
     * it was built from.
     */
    private void loadRowLevelData(List<ReportTableItemSource> fieldNodes, List<ReportTableRow> rows) {

        int rowNum = 0;
        for (ReportTableItemSource fieldNode : fieldNodes) {
            ReportTableRow row = null;
            if (rowNum < rows.size()) {
                row = rows.get(rowNum);
            }
            if (row == null) {
                row = new ReportTableRow();
                rows.add(row);
            }
            row.setId(fieldNode.getItemId());
            row.setDetails(fieldNode.getDetails());

            rowNum++;
        }
    }

    /**
     * Returns true when the getter has no dependencies (null or empty), or when every dependency
     * id is in loadedColumnIds. After the first missing id, the rest are not checked.
     */
    private boolean checkGetterForDependency(List<String> loadedColumnIds, ReportTableValueGetter getter) {
        boolean dependencyErrorFound = false;
        Collection<String> columnDependencies = getter.getColumnDependencies();
        if (columnDependencies != null && columnDependencies.size() > 0) {
            for (String depColumn : columnDependencies) {
                if (!dependencyErrorFound) {
                    boolean found = false;
                    for (String loadedCol : loadedColumnIds) {
                        if (loadedCol.equals(depColumn)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        dependencyErrorFound = true;
                    }
                }
            }
        }

        return !dependencyErrorFound;
    }

    /**
     * Always returns a new list. Without a configured filter it holds every row, in the same
     * order.
     */
    private List<ReportTableRow> filterRows(List<ReportTableRow> originalRows) {
        List<ReportTableRow> filteredRows = new ArrayList<>();
        ReportTableFilter filter = this.configuration.getFilter();
        if (filter != null) {
            for (ReportTableRow rowData : originalRows) {
                if (filter.isRowAllowed(rowData)) {
                    filteredRows.add(rowData);
                }
            }
        } else {
            filteredRows.addAll(originalRows);
        }
        return filteredRows;
    }

    /**
     * Clears this provider's own listeners, detaches the stored listener instances from the
     * source, and then releases the source if it supports that.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (this.sourceData instanceof DataChangeNotifier) {
            DataChangeNotifier notifier = (DataChangeNotifier) this.sourceData;
            notifier.removeDataChangeListener(this.sourceDataChangedListener);
            notifier.removeDataSourceClosedListener(this.sourceDataClosedListener);
        }
        if (this.sourceData instanceof ReleasableReportTableSource) {
            ((ReleasableReportTableSource) this.sourceData).release();
        }
    }

    /**
     * Reloads before firing, so listeners that call getData(false) inside the event see the new
     * data.
     */
    private void handleDataChanged(DataChangeEventArguments eventArgs) {
        loadTableData();
        fireDataChanged(eventArgs);
    }

}
