package com.dalmedex.icebox.icecore.reporttable.data.sorters;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableBaseConfigurationConsumer;
import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Base class for all ReportTableSorters that takes care of the common business logic.
 */

public abstract class ReportTableBaseSorter extends ReportTableBaseConfigurationConsumer implements ReportTableSorter {

    private String id;

    public ReportTableBaseSorter(String id) {
        this.id = id;
    }

    @Override
    public String getID() {
        return this.id;
    }

    @Override
    public void sort(ReportTableData reportTableData) {
        // Formatters are keyed by column id; a null comparator leaves the row order unchanged.
        Comparator<? super ReportTableRow> comparator = this.buildComparator(reportTableData.getColumnFormatters());

        if (comparator != null) {
            List<ReportTableRow> rowData = reportTableData.getRowData();
            // Sorts the data's own row list in place, so that list must be modifiable.
            rowData.sort(comparator);
        }
    }

    /**
     * Builds the comparator used to sort the rows.
     * 
     * @param formatters used to compute the general format of the column which is used to choose how to sort the values
     * @return the row comparator, or null to leave the rows unsorted
     */
    protected abstract Comparator<? super ReportTableRow> buildComparator(Map<String, ReportTableValueFormatter> formatters);
}
