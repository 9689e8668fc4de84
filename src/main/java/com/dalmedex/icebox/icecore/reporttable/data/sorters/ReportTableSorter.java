package com.dalmedex.icebox.icecore.reporttable.data.sorters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;

/**
 * Takes care of sorting the ReportTableData.
 * 
 */
public interface ReportTableSorter {

    /**
     * Sorts the row data in the ReportTableData provided.
     * 
     * @param reportTableData the report data to sort.
     */
    void sort(ReportTableData reportTableData);

    /**
     * @return the id for this sorter
     */
    String getID();

    /**
     * @return the type name of this sorter
     */
    String getType();
}
