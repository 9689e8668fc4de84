package com.dalmedex.icebox.icecore.reporttable.configuration;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Specifies indices for rows on which the grid has to draw a horizontal separation line to distinguish logical groups. This
 * separation is based on unique values on the specified column ID parameter
 * 
 * Note: This class currently does not validate the uniqueness of the values on the column - simply breaks the identified rows
 *       when it finds the next unique value.
 */
public class ReportTableUniqueValueRowSeparator extends ReportTableRowSeparatorBase
{
    private String columnID = null;
    
    public ReportTableUniqueValueRowSeparator(String columnID)
    {
        this.columnID = columnID;
    }
    
    /**
     * Compares each row with the last differing value, so only adjacent runs matter. A,A,B,B,C
     * gives {1,3}, and A,B,A gives {0,1}. The last row never gets an index.
     */
    @Override
    public Set<Integer> getCustomRowSeparationIndices(ReportTableData reportTableData)
    {
        List<ReportTableRow> rows = reportTableData.getRowData();
        if (rows.size() > 1)
        {
            Set<Integer> separatorIndexes = new HashSet<>();
            int rowIndex = 0;
            ReportTableValue currentValue = rows.get(0).getValue(columnID);
            // The first pass compares row 0 with its own value, so -1 is never added. A null value
            // from getValue throws NullPointerException.
            for (ReportTableRow row : reportTableData.getRowData())
            {
                ReportTableValue nextValue = row.getValue(columnID);
                if (!nextValue.equals(currentValue))
                {
                    // When the next value is different from the current, draw a separation line on the previous row
                    separatorIndexes.add(rowIndex - 1);
                    currentValue = nextValue;
                }
                rowIndex++;
            }
            return separatorIndexes;
        }
        // Fewer than two rows of data
        return null;
    }
}
